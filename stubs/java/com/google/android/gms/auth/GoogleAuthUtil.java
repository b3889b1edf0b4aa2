package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Stand-in for the sign-in service: an account on the phone gets the token "token:" + its name,
 * which the stand-in server reads as that user; any other name is refused.
 */
public class GoogleAuthUtil {
    public static String getToken(Context context, String account, String scope) throws java.io.IOException, GoogleAuthException {
        for (Account a: AccountManager.get(context).getAccountsByType("com.google")) {
            if (a.name.equals(account))
                return "token:" + account;
        }
        throw new GoogleAuthException("Unknown account " + account);
    }
}
