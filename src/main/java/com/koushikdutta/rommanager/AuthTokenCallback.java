/*
 * Receives the account manager's answer to a token request made by
 * GoogleAccounts.requestAuthToken. A granted token is saved in SettingsDb along with the
 * lowercased account name, and then the caller's callback gets the result bundle. A missing token
 * means the user must act, so the supplied runner is given an AuthRetryCallback and the intent in
 * the result is launched. Any exception, including the one thrown when no runner was supplied,
 * hands null to the callback.
 */
package com.koushikdutta.rommanager;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

class AuthTokenCallback implements AccountManagerCallback {
    private final Activity cxt;
    private final String account;
    private final CallbackRunner handler;
    private final ResultCallback callback;
    
    AuthTokenCallback(CallbackRunner handler, Activity cxt, String account, ResultCallback callback) {
        this.handler = handler;
        this.cxt = cxt;
        this.account = account;
        this.callback = callback;
    }
    
    @Override
    public void run(AccountManagerFuture future) {
        try {
            // getResult blocks until the request ends and throws if it failed or was cancelled,
            // which leads to the outer catch.
            Bundle bundle = (Bundle) future.getResult();
            String authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
            
            // A token was granted: store it and pass the result on.
            if (authToken != null) {
                SettingsDb settings = SettingsDb.getInstance(cxt);
                settings.putString("web_connect_auth_token", authToken);
                settings.putString("account", account.toLowerCase());
                try {
                    // Failures inside the callback are caught here, so they never reach the outer
                    // catch and cause a second callback call with null.
                    callback.onResult((Bundle) future.getResult());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                if (handler == null)
                    throw new Exception();
                Intent intent = (Intent) bundle.get(AccountManager.KEY_INTENT);
                // The retry callback is registered before the activity starts, so it is in place
                // when the result comes back.
                handler.execute(new AuthRetryCallback(this, cxt, account, callback));
                cxt.startActivityForResult(intent, 242424);
            }
        } catch (Exception e) {
            callback.onResult(null);
            e.printStackTrace();
        }
    }
}
