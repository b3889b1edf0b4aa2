package com.koushikdutta.rommanager;

/** Wrapper class that exposes the permissions required by the RomManager. */
public final class Manifest {
  public static final class permission {
    /**
     * Permission required to receive Google C2DM messages.
     */
    public static final String C2D_MESSAGE = "com.koushikdutta.rommanager.permission.C2D_MESSAGE";
  }
}
