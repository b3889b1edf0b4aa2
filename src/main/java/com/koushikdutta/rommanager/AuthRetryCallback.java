/*
 * Waits for the activity result that AuthTokenCallback starts when the account manager needs the
 * user to act, and then asks for the auth token again.
 */
package com.koushikdutta.rommanager;

import android.app.Activity;

class AuthRetryCallback implements ResultCallback {
    final AuthTokenCallback authCallback;
    private final Activity cxt;
    private final String account;
    private final ResultCallback callback;
    
    AuthRetryCallback(AuthTokenCallback authCallback, Activity cxt, String account, ResultCallback callback) {
        this.authCallback = authCallback;
        this.cxt = cxt;
        this.account = account;
        this.callback = callback;
    }
    
    public void onAuthResult(Pair result) {
        // Results whose first value is not 242424, the request code AuthTokenCallback passes to
        // startActivityForResult, are ignored.
        if ((Integer) result.first != 242424)
            return;
        
        // The retry passes a null runner, so a second demand for user action ends in
        // AuthTokenCallback's null result instead of another retry.
        GoogleAccounts.requestAuthToken(cxt, account, callback, null);
    }
    
    @Override
    public void onResult(Object result) {
        onAuthResult((Pair) result);
    }
}
