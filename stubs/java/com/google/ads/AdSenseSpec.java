package com.google.ads;

/**
 * Stand-in: what the older text ad view would ask for; the stand-in view asks for nothing.
 */
public class AdSenseSpec {
    public enum AdType { TEXT_IMAGE }

    public AdSenseSpec(String clientId) {
    }

    public AdSenseSpec setCompanyName(String name) {
        return this;
    }

    public AdSenseSpec setAppName(String name) {
        return this;
    }

    public AdSenseSpec setChannel(String channel) {
        return this;
    }

    public AdSenseSpec setAdType(AdType type) {
        return this;
    }

    public AdSenseSpec setAdTestEnabled(boolean testing) {
        return this;
    }
}
