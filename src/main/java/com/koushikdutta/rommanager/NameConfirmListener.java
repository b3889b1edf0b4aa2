/*
 * Stores the confirmed backup name in the shared BackupOptionsListener.newName and then runs the
 * restore action, so the name is already set when the action reads it.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;
import android.widget.EditText;

class NameConfirmListener implements DialogInterface.OnClickListener {
    private final EditText nameInput;

    final DefaultNameListener parent;
    private final Runnable action;

    NameConfirmListener(DefaultNameListener defaultNameListener,
            EditText text2, Runnable action) {
        this.parent = defaultNameListener;
        this.nameInput = text2;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.parent.options.newName = nameInput.getText().toString();
        action.run();
    }
}
