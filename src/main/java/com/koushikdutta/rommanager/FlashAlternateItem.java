/*
 * List row that warns before flashing the alternate recovery. The dialog is cancelable, and only
 * OK continues, through FlashAlternateConfirmListener.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.view.View;

class FlashAlternateItem extends ListItem {
    FlashAlternateItem(RomManager manager, ActivityBase base, int title, int subtitle, int icon) {
        super(base, title, subtitle, icon);
        this.manager = manager;
    }
    final RomManager manager;
    
    @Override
    public void onSelected(View row) {
        AlertDialog.Builder builder = new AlertDialog.Builder(manager);
        builder.setCancelable(true);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setMessage(R.string.flash_alternate_warning);
        builder.setTitle(R.string.flash_alternate);
        builder.setPositiveButton(android.R.string.ok, new FlashAlternateConfirmListener(this));
        AlertDialog dlg = builder.create();
        dlg.show();
    }
}
