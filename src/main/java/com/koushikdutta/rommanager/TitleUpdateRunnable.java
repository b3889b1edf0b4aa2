/*
 * Sets the activity title to the premium or regular app name followed by " v" and the installed
 * version name. It also updates the download item's summary to match.
 */
package com.koushikdutta.rommanager;

class TitleUpdateRunnable implements Runnable {
    final RomManager manager;
    private final boolean premium;
    
    TitleUpdateRunnable(RomManager manager, boolean premium) {
        this.manager = manager;
        this.premium = premium;
    }
    
    public void run() {
        try {
            // Reads the version name from this app's own package info. Any failure is printed and
            // leaves both the title and the summary unchanged.
            String version = manager.getPackageManager().getPackageInfo(manager.getPackageName(), 0).versionName;

            ListItem item = manager.findItem(R.string.download_rom);
            if (premium) {
                manager.setTitle(manager.getString(R.string.app_name_premium) + " v" + version);
                // With premium the summary is cleared. Without it, the summary comes from the
                // download_rom_premium string.
                item.setSummary(null);
            }
            else {
                manager.setTitle(manager.getString(R.string.app_name) + " v" + version);
                item.setSummaryRes(R.string.download_rom_premium);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
