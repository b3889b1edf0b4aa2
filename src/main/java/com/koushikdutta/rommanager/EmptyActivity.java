/*
 * Windowless dispatcher that acts on the intent's "operation" extra. installZips prompts a
 * reboot-and-install of the given zips, runScript asks for confirmation before running a script,
 * and anything else finishes at once. Cancelling the runScript dialog finishes the activity, and
 * installZips passes the same finish-on-cancel listener to its prompt.
 */
package com.koushikdutta.rommanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

public class EmptyActivity extends Activity {
    SettingsDb settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        settings = SettingsDb.getInstance(this);
        
        Intent intent = getIntent();
        String operation = intent.getStringExtra("operation");
        
        if ("installZips".equals(operation)) {
            RomUtils.promptRebootInstall(this, intent.getStringArrayListExtra("zips"), getIntent().getBooleanExtra("install_script", false), new FinishOnCancelListener(this));
        }
        else if ("runScript".equals(operation)) {
            String script = intent.getStringExtra("script");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.reboot_recovery);
            // The confirmation text depends on the recovery in use: a fixed message when
            // is_talvadex is set, otherwise one naming alternate_recovery_name, which defaults to
            // "Recovery".
            if (settings.getBoolean("is_talvadex", false)) {
                builder.setMessage(R.string.confirm_reboot);
            }
            else {
                String alternateRecovery = settings.getString("alternate_recovery_name");
                if (alternateRecovery == null)
                    alternateRecovery = "Recovery";
                builder.setMessage(getString(R.string.confirm_reboot_alternate, alternateRecovery));
            }
            builder.setOnCancelListener(new FinishOnCancelListener(this));
            builder.setIcon(0);
            builder.setNegativeButton(android.R.string.cancel, new FinishOnClickListener(this));
            // Only the positive button carries the script, while both cancel and back finish the
            // activity.
            builder.setPositiveButton(android.R.string.ok, new RunScriptOnClickListener(this, script));
            AlertDialog alert = builder.create();
            alert.show();
        }
        else
            finish();
    }
}
