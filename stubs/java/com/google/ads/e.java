package com.google.ads;

/**
 * Stand-in: the gender of an ad request under its obfuscated name.
 */
public enum e {
    MALE, FEMALE
}
