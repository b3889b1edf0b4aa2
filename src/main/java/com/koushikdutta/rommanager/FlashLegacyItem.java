/*
 * List row that opens a single-choice list of legacy and experimental recovery versions taken from
 * the manifest. LegacyChoiceListener records the tapped entry, and LegacyConfirmListener downloads
 * it.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.view.View;

class FlashLegacyItem extends ListItem {
    FlashLegacyItem(RomManager manager, ActivityBase base, int title, int subtitle, int icon) {
        super(base, title, subtitle, icon);
        this.manager = manager;
    }
    final RomManager manager;
    /**
     * Index into manager.items, shared with both listeners; it starts at the first entry and
     * persists between openings.
     */
    int selectedIndex = 0;
    
    @Override
    public void onSelected(View row) {
        // Returns without showing anything when no device was detected and no recovery is
        // installed.
        if (manager.settings.getString("detected_device") == null && !manager.hasRecoveryInstalled())
            return;
        // Both values come from the manifest fetch; until a matching device entry has been read,
        // the user gets the unavailable message instead of the picker.
        if (manager.items == null || manager.urlTemplate == null) {
            RomUtils.showMessage(manager, R.string.flash_legacy_unavailable2);
            return;
        }
    
        AlertDialog.Builder builder = new AlertDialog.Builder(manager);
        builder.setSingleChoiceItems(manager.items, selectedIndex, new LegacyChoiceListener(this));
        builder.setTitle(R.string.flash_legacy_and_experimental);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new LegacyConfirmListener(this));
        AlertDialog dlg = builder.create();
        dlg.show();
    }
}
