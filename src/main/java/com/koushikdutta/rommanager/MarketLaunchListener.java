/*
 * Opens the store page for the license package if that package is installed, and the app's own
 * page otherwise.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

class MarketLaunchListener implements DialogInterface.OnClickListener {
    MarketLaunchListener(RomManager manager) {
        this.manager = manager;
    }
    final RomManager manager;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        PackageManager pm = manager.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is missing, which sends
            // control to the outer catch.
            PackageInfo pi = pm.getPackageInfo("com.example.rommanager.license", 0);
            if (pi == null)
                throw new Exception();
            Intent intent = new Intent();
            intent.setData(Uri.parse("market://details?id=com.example.rommanager.license"));
            
            try {
                // If no activity can open the link, the exception is dropped and nothing is shown.
                manager.startActivity(intent);
            }
            catch (Exception ex) {
            }
        }
        catch (Exception ex) {
            Intent intent = new Intent();
            intent.setData(Uri.parse("market://details?id=com.example.rommanager"));
            try {
                manager.startActivity(intent);
            }
            catch (Exception ex2) {
            }
        }                   
    }
}
