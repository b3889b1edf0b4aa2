/*
 * Helpers for the Google accounts on the device. requestAuthToken drops any stored token so that a
 * fresh one is issued, and AuthTokenCallback handles the answer. getGoogleAccountNames lists the
 * names of accounts of type com.google.
 */
package com.koushikdutta.rommanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAccounts {
    public static void requestAuthToken(Activity cxt, String account, ResultCallback callback, CallbackRunner handler) {
        AccountManager accountManager = AccountManager.get(cxt);
        Account acct = new Account(account, "com.google");
        String token = SettingsDb.getInstance(cxt).getString("web_connect_auth_token");
        // Invalidating the stored token first makes the account manager issue a new one instead of
        // returning the cached one.
        if (!RomUtils.isBlankOrNull(token))
            accountManager.invalidateAuthToken(acct.type, token);
        // With false for notifyAuthFailure, a need for user action comes back as an intent in the
        // result instead of as a notification. The null handler runs the callback on the main
        // thread.
        accountManager.getAuthToken(acct, "ah", false, new AuthTokenCallback(handler, cxt, account, callback), null);
    }
    
    public static String[] getGoogleAccountNames(Context cxt) {
        AccountManager manager = AccountManager.get(cxt);
        Account[] accounts = manager.getAccounts();
        List<String> googleAccounts = new ArrayList<String>();
        for (Account account: accounts) {
            if (account.type.equals("com.google"))
                googleAccounts.add(account.name);
        }
        // When no Google account exists, this returns an empty array rather than null.
        String[] names = new String[googleAccounts.size()];
        googleAccounts.toArray(names);
        return names;
    }
}
