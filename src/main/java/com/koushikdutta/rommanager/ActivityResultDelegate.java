package com.koushikdutta.rommanager;

import android.content.Intent;

public interface ActivityResultDelegate {
    /**
     * Set the delegate for onActivityResult.
     */
    public void setOnActivityResultCallback(Callback<Tuple<Integer, Intent>> result);
}
