package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the analytics service: it sends nothing and keeps each page view and event in
 * {@link #tracked}, e.g. "event checkin/device/false".
 */
public class GoogleAnalyticsTracker {
    public static final List<String> tracked = Collections.synchronizedList(new ArrayList<String>());
    static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance() {
        return instance;
    }

    public void start(String account, int dispatchPeriod, Context context) {
    }

    public void trackPageView(String page) {
        tracked.add("page " + page);
    }

    public void trackEvent(String category, String action, String label, int value) {
        tracked.add("event " + category + "/" + action + "/" + label);
    }

    public void dispatch() {
    }

    public void stop() {
    }
}
