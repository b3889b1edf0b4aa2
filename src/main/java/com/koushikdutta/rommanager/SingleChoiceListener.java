/*
 * Records the chosen option of one single-choice dialog in slot index of a shared selections
 * array; choosing the third option, for example, stores 2.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class SingleChoiceListener implements DialogInterface.OnClickListener {
    private final int index;
    private final int[] selections;
    final RomList list;
    SingleChoiceListener(RomList romList, int[] selections, int index) {
        this.list = romList;
        this.selections = selections;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        selections[index] = which;
    }
}
