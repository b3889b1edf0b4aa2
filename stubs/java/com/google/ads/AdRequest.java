package com.google.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for an ad request of the ad service; it is only ever shown to the AdView stand-in.
 */
public class AdRequest {
    public enum Gender { MALE, FEMALE }

    boolean testing;
    Gender gender;
    final Set<String> keywords = new HashSet<String>();

    public void setTesting(boolean testing) {
        this.testing = testing;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void addKeyword(String keyword) {
        keywords.add(keyword);
    }
}
