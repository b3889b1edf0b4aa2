/*
 * Reports a trial update's result: server use, the trial window and two durations.
 */
package com.talvadex.billing;

public interface UpdateTrialCallback {
    public void onFinished(boolean usedServer, long trialStart, long trialEnd, long cacheDuration, long serverDuration);
}
