/*
 * Install button handler on the ROM details screen. It requires either a free flag or a passing
 * license check, installs through the list activity, and records an install event.
 */
package com.koushikdutta.rommanager;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

class RomInstallClickListener implements View.OnClickListener {
    final RomDetails owner;
    private final JSONObject romInfo;
    private final JSONObject romOptions;
    private final String romName;
    RomInstallClickListener(RomDetails owner, JSONObject romInfo, JSONObject romOptions, String romName) {
        this.owner = owner;
        this.romInfo = romInfo;
        this.romOptions = romOptions;
        this.romName = romName;
    }

    public void onClick(View v) {
        // A free extra set to true skips the license check. Otherwise a failed check shows a toast
        // and returns before installing.
        if (!owner.list.getIntent().getBooleanExtra("free", false)
                && !RomUtils.checkLicense(owner.list, null)) {
            Toast.makeText(owner.list,
                    R.string.premium_required_to_download,
                    Toast.LENGTH_LONG).show();
            return;
        }

        try {
            owner.list.installRom(romInfo, romOptions);
        }
        catch (Exception ex) {
            // Install errors are shown and logged but not rethrown.
            RomUtils.showMessage(owner.list, R.string.rom_error);
            Log.e("Romlist", ex.getLocalizedMessage(), ex);
        }
        // The event is recorded whether installRom succeeded or threw, tagged with the list's
        // title and the ROM name.
        owner.list.trackEvent("Install", owner.list.getTitle().toString(), romName);
    }
}
