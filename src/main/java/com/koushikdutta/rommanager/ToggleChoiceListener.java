/*
 * Each click on a multi-choice dialog row inverts the shared selected flag at that row's index.
 * The isChecked argument is not read.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class ToggleChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final RomList list;
    private final boolean[] selected;
    ToggleChoiceListener(RomList romList, boolean[] selected) {
        this.list = romList;
        this.selected = selected;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        selected[which] = !selected[which];
    }
}
