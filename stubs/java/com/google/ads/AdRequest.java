package com.google.ads;

/**
 * Stand-in for an ad request of the ad service; the stand-in banner sends none.
 */
public class AdRequest {
    public enum Gender { MALE, FEMALE }

    public void setTesting(boolean testing) {
    }

    public void setGender(Gender gender) {
    }

    public void addKeyword(String keyword) {
    }
}
