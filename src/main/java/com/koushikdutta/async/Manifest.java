/*
 * Exposes one permission name as a compile-time string constant, Manifest.permission.C2D_MESSAGE.
 */
package com.koushikdutta.async;

public final class Manifest {
    /**
     * The nested class only groups constants and is never instantiated.
     */
    public static final class permission {
        // permission definitions
        public static final java.lang.String C2D_MESSAGE="com.koushikdutta.rommanager.permission.C2D_MESSAGE";
    }
}
