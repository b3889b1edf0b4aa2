/*
 * List row that asks for confirmation before fixing permissions. Choosing yes hands off to
 * FixPermissionsConfirmListener; choosing no does nothing.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.view.View;

class FixPermissionsItem extends ListItem {
    FixPermissionsItem(RomManager manager, ActivityBase base, int title, int subtitle, int icon) {
        super(base, title, subtitle, icon);
        this.manager = manager;
    }
    final RomManager manager;
    
    @Override
    public void onSelected(View row) {
        AlertDialog.Builder builder = new AlertDialog.Builder(manager);
        builder.setMessage(R.string.confirm_fix_permissions);
        builder.setNegativeButton(R.string.no, null);
        builder.setPositiveButton(R.string.yes, new FixPermissionsConfirmListener(this));
        AlertDialog dlg = builder.create();
        dlg.show();
    }
}
