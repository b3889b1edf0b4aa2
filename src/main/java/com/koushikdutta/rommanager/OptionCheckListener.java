/*
 * Multi-choice listener for the install-options dialog. It does nothing itself, because the dialog
 * already writes each toggle into selectedOptions.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class OptionCheckListener implements DialogInterface.OnMultiChoiceClickListener {
        final InstallOptionsDialogBuilder dialog;

        OptionCheckListener(InstallOptionsDialogBuilder dialog) {
            this.dialog = dialog;
        }
        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        }
    }
