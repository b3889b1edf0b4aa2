/*
 * Records the tapped legacy version index on the FlashLegacyItem, for LegacyConfirmListener to
 * read.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class LegacyChoiceListener implements DialogInterface.OnClickListener {
    LegacyChoiceListener(FlashLegacyItem parent) {
        this.parent = parent;
    }
    final FlashLegacyItem parent;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.selectedIndex = which;
    }
}
