/*
 * A preference click handler that counts clicks on the settings screen and flips the stored
 * superuser flag on every tenth click, showing the new value in a long toast. It always reports
 * the click as handled.
 */
package com.koushikdutta.rommanager;

import android.preference.Preference;
import android.widget.Toast;

class SuperuserClickListener implements Preference.OnPreferenceClickListener {
    final SettingsScreen screen;

    SuperuserClickListener(SettingsScreen settingsScreen) {
        super();
        this.screen = settingsScreen;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean newSetting = false;
        // The counter lives on the screen, so it keeps counting across clicks: clicks 10 and 20
        // flip the flag, while clicks 1 to 9 only count.
        this.screen.clickCount++;
        // every tenth click toggles the hidden superuser setting
        if (this.screen.clickCount % 10 == 0) {
            // A missing flag counts as false, so the first flip turns it on.
            if (!this.screen.settings.getBoolean("superuser", false)) {
                newSetting = true;
            }
            this.screen.settings.putBoolean("superuser", newSetting);

            Toast.makeText(this.screen, "Superuser: " + newSetting, Toast.LENGTH_LONG).show();
        }

        return true;
    }
}
