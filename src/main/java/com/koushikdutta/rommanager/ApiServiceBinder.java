/*
 * Implements the ROM manager service interface for ROMManagerAPIService and uses that service as
 * the context for every action. A recovery install and a script run are both passed to
 * EmptyActivity through intents. The script builder is handed out only when the license check
 * passes. Reboot builds the recovery commands and runs them as a shell script.
 */
package com.koushikdutta.rommanager;

import android.content.Intent;

import com.koushikdutta.rommanager.api.RecoveryScriptBuilder;
import com.koushikdutta.rommanager.api.RomManagerServiceStub;

import java.util.ArrayList;

class ApiServiceBinder extends RomManagerServiceStub {
    final ROMManagerAPIService service;

    ApiServiceBinder(ROMManagerAPIService rOMManagerAPIService) {
        service = rOMManagerAPIService;
    }

    @Override
    public void installRecovery(String recovery) {
        Intent intent = new Intent(service, EmptyActivity.class);
        intent.putExtra("operation", "installZips");
        ArrayList<String> zips = new ArrayList<String>();
        zips.add(recovery);
        intent.putStringArrayListExtra("zips", zips);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }

    @Override
    public boolean isInstalled() {
        return RomUtils.checkLicense(service, null);
    }

    @Override
    public RecoveryScriptBuilder getScriptBuilder() {
        // Returns null instead of a builder when the license check fails, so callers must check
        // for null.
        if (!isInstalled())
            return null;
        return new ApiDelegate(this);
    }

    @Override
    public void reboot() {
        try {
            StringBuilder commands = new StringBuilder();
            RomUtils.appendRecoveryCommands(service, commands);
            RomUtils.runShellScriptAndWait(service, commands.toString());
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    @Override
    public String getRecoveryVersion() {
        Settings settings = Settings.getInstance(service);
        // The recovery version is reported only when the is_talvadex setting is true; otherwise
        // the result is null.
        if (!settings.getBoolean("is_talvadex", false))
            return null;

        return settings.getString("current_recovery_version");
    }
}
