/*
 * Maps the API's recovery script builder calls onto one BaseRecoveryScriptBuilder session created
 * for the owning service, so each call appends a step to the same session. Callers queue steps
 * such as backup, restore, install, wipe and mount, then call commit. Commit turns the accumulated
 * session into text and hands it to EmptyActivity to run. Nothing is run before commit, and calls
 * made after it keep appending to the same session.
 */
package com.koushikdutta.rommanager;

import android.content.Intent;

import com.koushikdutta.rommanager.api.RecoveryScriptBuilderStub;
import com.koushikdutta.rommanager.recovery.BaseRecoveryScriptBuilder;

import java.util.List;

class ApiDelegate extends RecoveryScriptBuilderStub {
    BaseRecoveryScriptBuilder session;

    final ApiServiceBinder owner;

    ApiDelegate(ApiServiceBinder serviceBinder) {
        owner = serviceBinder;
        session = BaseRecoveryScriptBuilder.create(owner.service);
    }

    @Override
    public void backupWithTimestamp() {
        session.backupWithTimestamp();
    }

    @Override
    public void backupRom(String path) {
        session.backupRom(path);
    }

    @Override
    public void print(String text, List colors) {
        // A null color list becomes an empty array, so session.print always gets a non-null array.
        // Every list entry must be a String, or toArray throws.
        String[] args;
        if (colors != null)
            args = (String[])colors.toArray(new String[colors.size()]);
        else
            args = new String[0];
        session.print(text, args);
    }

    @Override
    public void restoreRom(String sourcePath, boolean restoreBoot,
            boolean restoreSystem, boolean restoreData, boolean restoreCache,
            boolean restoreSdExt) {
        session.restoreRom(sourcePath, restoreBoot, restoreSystem, restoreData, restoreCache, restoreSdExt);
    }

    @Override
    public void commit() {
        Intent intent = new Intent(owner.service, EmptyActivity.class);
        intent.putExtra("operation", "runScript");
        intent.putExtra("script", session.toString());
        // The service is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        owner.service.startActivity(intent);
    }

    @Override
    public void installZip(String path) {
        session.installZip(path);
    }

    @Override
    public void wipe(String partition) {
        session.wipePartition(partition);
    }

    @Override
    public void format(String partition) {
        session.wipePartition(partition);
    }

    @Override
    public void mount(String partition) {
        session.mount(partition);
    }

    @Override
    public void unmount(String partition) {
        session.unmount(partition);
    }
}
