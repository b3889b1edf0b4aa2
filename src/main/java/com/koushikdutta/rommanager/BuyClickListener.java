/*
 * Opens BuyActivity from the settings screen when its preference is clicked, with the
 * recoverOrRedeem extra set to true and request code 0 for the result.
 */
package com.koushikdutta.rommanager;

import android.content.Intent;
import android.preference.Preference;

class BuyClickListener implements Preference.OnPreferenceClickListener {
    final SettingsScreen screen;
    
    BuyClickListener(SettingsScreen screen) {
        this.screen = screen;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(screen, BuyActivity.class);
        intent.putExtra("recoverOrRedeem", true);
        screen.startActivityForResult(intent, 0);
        return true;
    }
}
