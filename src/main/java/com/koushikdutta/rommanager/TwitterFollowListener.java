/*
 * Dialog button handler that opens a follow page with a view intent limited to the Twitter app's
 * package.
 */
package com.koushikdutta.rommanager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the developer's profile in the Twitter app.
 */
class TwitterFollowListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    TwitterFollowListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/follow?screen_name=rommanager"));
        // With the package set, the intent resolves only to that app and not to a browser.
        intent.setPackage("com.twitter.android");
        // Any start failure, such as the app not being installed, is only logged, so the click has
        // no visible effect.
        try {
            activity.startActivity(intent);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
