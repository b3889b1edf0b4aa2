/*
 * List row that starts the SD card partition wizard. The ext-size dialog leads to the swap-size
 * dialog, then to a warning, and finally to PartitionSdcardListener. The two index fields are
 * shared state written by the choice listeners down the chain.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.view.View;

class PartitionExtItem extends ListItem {
    PartitionExtItem(RomManager manager, ActivityBase base, int title, int subtitle, int icon) {
        super(base, title, subtitle, icon);
        this.manager = manager;
    }
    final RomManager manager;
    
    /**
     * Both start at the second option and keep the user's last choice between openings.
     */
    int extSizeIndex = 1;
    int swapSizeIndex = 1;
    
    @Override
    public void onSelected(View row) {
        // Without an installed recovery, the wizard does not open.
        if (!manager.hasRecoveryInstalled())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(manager);
        builder.setCancelable(true);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setTitle(R.string.partition_ext_size);
        builder.setSingleChoiceItems(R.array.ext_size_options, extSizeIndex, new ExtSizeChoiceListener(this));
        builder.setPositiveButton(android.R.string.ok, new ExtSizeConfirmListener(this));
        AlertDialog dlg = builder.create();
        dlg.show();
    }
}
