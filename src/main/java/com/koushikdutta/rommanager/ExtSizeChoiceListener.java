/*
 * Tracks the ext-size radio choice by writing the tapped index back onto the PartitionExtItem.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class ExtSizeChoiceListener implements DialogInterface.OnClickListener {
    ExtSizeChoiceListener(PartitionExtItem parent) {
        this.parent = parent;
    }
    final PartitionExtItem parent;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Kept on the item, so the partition dialog reopens with this choice preselected.
        parent.extSizeIndex = which;
    }
}
