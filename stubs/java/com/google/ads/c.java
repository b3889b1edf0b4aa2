package com.google.ads;

/**
 * Stand-in: the ad request under its obfuscated name.
 */
public class c extends AdRequest {
    public void a(boolean testing) {
        setTesting(testing);
    }

    public void a(e gender) {
        setGender(gender == e.MALE ? Gender.MALE : Gender.FEMALE);
    }
}
