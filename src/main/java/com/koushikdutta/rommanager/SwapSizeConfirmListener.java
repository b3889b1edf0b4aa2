/*
 * Third step of SD card partitioning. It converts the chosen swap size the same way as the ext
 * size and shows the final data-loss warning. On OK, that warning hands both sizes to
 * PartitionSdcardListener.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.content.DialogInterface;

class SwapSizeConfirmListener implements DialogInterface.OnClickListener {
    SwapSizeConfirmListener(ExtSizeConfirmListener parent, String extSize) {
        this.parent = parent;
        this.extSize = extSize;
    }
    final ExtSizeConfirmListener parent;
    private final String extSize;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Example: a "32MB" label becomes "32M", matching the shortened ext size.
        final String swapSize = parent.parent.manager.getResources().getStringArray(R.array.swap_size_options)[parent.parent.swapSizeIndex].replace("MB", "M");
        AlertDialog.Builder builder = new AlertDialog.Builder(parent.parent.manager);
        builder.setCancelable(true);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setTitle(R.string.partition_sdcard);
        builder.setMessage(R.string.partition_sdcard_warning);
        builder.setPositiveButton(android.R.string.ok, new PartitionSdcardListener(this, extSize, swapSize));
        AlertDialog dlg = builder.create();
        dlg.show();        
    }
}
