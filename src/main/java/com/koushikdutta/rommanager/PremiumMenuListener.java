/*
 * Menu handler for the premium entry. Without a valid license it shows the premium-only message;
 * with one it opens the registration dialog.
 */
package com.koushikdutta.rommanager;

import android.view.MenuItem;

class PremiumMenuListener implements MenuItem.OnMenuItemClickListener {
    PremiumMenuListener(RomManager manager) {
        this.manager = manager;
    }
    final RomManager manager;


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (!RomUtils.checkLicense(manager, null)) {
            RomUtils.showMessage(manager, R.string.premium_only);
        }
        else {
            manager.showRegistrationDialog();
        }
        // Returning true marks the menu click as handled.
        return true;            
    }
}
