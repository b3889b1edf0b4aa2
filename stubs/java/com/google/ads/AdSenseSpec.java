package com.google.ads;

/**
 * Stand-in: what the older text ad view would ask for.
 */
public class AdSenseSpec {
    public enum AdType { TEXT_IMAGE }

    final String clientId;
    String companyName, appName, channel;
    AdType adType;
    boolean testing;

    public AdSenseSpec(String clientId) {
        this.clientId = clientId;
    }

    public AdSenseSpec setCompanyName(String name) {
        companyName = name;
        return this;
    }

    public AdSenseSpec setAppName(String name) {
        appName = name;
        return this;
    }

    public AdSenseSpec setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public AdSenseSpec setAdType(AdType type) {
        adType = type;
        return this;
    }

    public AdSenseSpec setAdTestEnabled(boolean testing) {
        this.testing = testing;
        return this;
    }
}
