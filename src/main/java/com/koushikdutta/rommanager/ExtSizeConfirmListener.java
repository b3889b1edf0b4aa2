/*
 * Second step of SD card partitioning. On OK it turns the chosen ext size into a size string, then
 * opens the swap-size dialog. That dialog's choice and confirm listeners carry the work forward to
 * the final warning.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.content.DialogInterface;

class ExtSizeConfirmListener implements DialogInterface.OnClickListener {
    ExtSizeConfirmListener(PartitionExtItem parent) {
        this.parent = parent;
    }
    final PartitionExtItem parent;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The label's unit is shortened, e.g. "512MB" becomes "512M". The value is captured now
        // and passed down so later steps need not read it again.
        final String extSize = parent.manager.getResources().getStringArray(R.array.ext_size_options)[parent.extSizeIndex].replace("MB", "M");

        AlertDialog.Builder builder = new AlertDialog.Builder(parent.manager);
        builder.setCancelable(true);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setTitle(R.string.partition_swap_size);
        // The preselection comes from the item's field, so it is remembered between openings.
        builder.setSingleChoiceItems(R.array.swap_size_options, parent.swapSizeIndex, new SwapSizeChoiceListener(this));
        builder.setPositiveButton(android.R.string.ok, new SwapSizeConfirmListener(this, extSize));
        AlertDialog dlg = builder.create();
        dlg.show();        
    }
}
