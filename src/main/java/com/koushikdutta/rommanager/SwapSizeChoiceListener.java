/*
 * Records the tapped swap-size index two levels up, on the PartitionExtItem.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class SwapSizeChoiceListener implements DialogInterface.OnClickListener {
    SwapSizeChoiceListener(ExtSizeConfirmListener parent) {
        this.parent = parent;
    }
    final ExtSizeConfirmListener parent;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Kept on the item, so later openings preselect it and SwapSizeConfirmListener reads it.
        parent.parent.swapSizeIndex = which;
    }
}
