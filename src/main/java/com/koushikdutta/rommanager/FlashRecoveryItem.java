/*
 * Menu entry for flashing recovery. Tapping it goes straight to InstallRom only when the
 * is_talvadex setting is true and both a recovery version and a detected device are stored.
 * Otherwise a license check chooses between a titled message and a yes/no confirmation whose yes
 * also opens InstallRom. A long press switches a component of this app between enabled and
 * disabled.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

class FlashRecoveryItem extends ListItem {
    final RomManager owner;

    FlashRecoveryItem(RomManager owner, ActivityBase activity, int title, int summary, int icon) {
        super(activity, title, summary, icon);
        this.owner = owner;
    }
    public void onSelected(View parent) {
        String recoveryVersion = owner.settings.getString("current_recovery_version");
        String detectedDevice = owner.settings.getString("detected_device");
        // All three conditions must hold. If the flag is set but the version or the device is
        // missing, control falls to the license branch.
        if (owner.settings.getBoolean("is_talvadex", false) && recoveryVersion != null && detectedDevice != null) {
            owner.startActivity(new Intent(owner, InstallRom.class));
        }
        else {
            // no detected TalvaDex recovery: premium users confirm a custom recovery is flashed
            AlertDialog.Builder builder = new AlertDialog.Builder(owner);
            // When the license check fails, a titled message is shown instead, and the builder
            // created above is never shown.
            if (!RomUtils.checkLicense(owner, null)) {
                RomUtils.showTitledMessage(owner, R.string.flash_recovery, R.string.flash_clockwork_or_get_premium);
            }
            else {
                builder.setTitle(R.string.recovery);
                builder.setMessage(R.string.verify_custom_flashed);
                builder.setPositiveButton(android.R.string.yes, new FlashRecoveryConfirmListener(this));
                // The no button has a null listener, so it only dismisses the dialog.
                builder.setNegativeButton(android.R.string.no, null);
                builder.create().show();
            }
        }
    }
    public boolean onLongClick() {
        PackageManager pm = owner.getPackageManager();
        // The current state is read first. Only an explicitly enabled state leads to disabling, so
        // the default state or any other state is switched to enabled. DONT_KILL_APP keeps the
        // app's process running through the change.
        if (pm.getComponentEnabledSetting(new ComponentName(owner, "com.koushikdutta.rommanager.BurritoManager")) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
            pm.setComponentEnabledSetting(new ComponentName(owner, "com.koushikdutta.rommanager.BurritoManager"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        else
            pm.setComponentEnabledSetting(new ComponentName(owner, "com.koushikdutta.rommanager.BurritoManager"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        // The same toast appears whichever way the state was switched.
        Toast.makeText(owner, R.string.toggled_burrito, Toast.LENGTH_LONG).show();

        // Returning true marks the long press as handled.
        return true;
    }
}
