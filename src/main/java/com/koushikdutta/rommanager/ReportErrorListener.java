/*
 * Offers a chooser that sends the given report file as an email attachment, with a subject built
 * from the hashed device id.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Sends the recovery's log by email.
 */
class ReportErrorListener implements DialogInterface.OnClickListener {
    final RomManager manager;
    private final File report;

    ReportErrorListener(RomManager manager, File report) {
        this.manager = manager;
        this.report = report;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
        // getSafeDeviceId puts a per-app hash in the subject instead of the raw ANDROID_ID, so
        // reports from one device share a subject.
        email.putExtra(Intent.EXTRA_SUBJECT, "Recovery log: " + Helper.getSafeDeviceId(manager));
        email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(report));
        manager.startActivity(Intent.createChooser(email, manager.getString(R.string.report_error)));
    }
}
