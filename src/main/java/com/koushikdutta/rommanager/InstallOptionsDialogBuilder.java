/*
 * Builds the pre-installation options dialog: a three-item checklist whose state lives in
 * selectedOptions, which InstallClickListener reads when OK is pressed. The third option starts
 * checked, and Cancel forwards to the caller's cancel listener.
 */
package com.koushikdutta.rommanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

class InstallOptionsDialogBuilder extends AlertDialog.Builder {
    final boolean[] selectedOptions;

    InstallOptionsDialogBuilder(Context context, DialogInterface.OnCancelListener cancelListener, Activity activity, boolean installScript, ArrayList zips, Settings preferences) {
        super(context);
        
        selectedOptions = new boolean[3];
        selectedOptions[2] = true;
        setIcon(0);
        setTitle(R.string.preinstallation);
        setCancelable(true);
        // The dialog writes each toggle back into selectedOptions as items are tapped, so the
        // array length must match the number of entries in install_options.
        setMultiChoiceItems(R.array.install_options, selectedOptions, new OptionCheckListener(this));
        setNegativeButton(android.R.string.cancel, new OptionsCancelClickListener(this, cancelListener));
        setPositiveButton(android.R.string.ok, new InstallClickListener(this, activity, installScript, zips, preferences, cancelListener));
    }
}
