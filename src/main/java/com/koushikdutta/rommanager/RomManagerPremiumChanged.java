/*
 * Callback interface with one no-argument method, onPremium, returning nothing.
 */
package com.koushikdutta.rommanager;

public interface RomManagerPremiumChanged {
    void onPremium();
}
