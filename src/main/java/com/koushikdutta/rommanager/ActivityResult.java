package com.koushikdutta.rommanager;

import android.content.Intent;

/**
 * An activity result as the Pair the auth retry reads: the request code, then the data.
 */
class ActivityResult extends Pair {
    ActivityResult(int requestCode, Intent data) {
        super(requestCode, data);
    }
}
