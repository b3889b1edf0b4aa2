package com.koushikdutta.rommanager;

public interface Account2 {
	void onSuccess();
	void onFailure();

	// the same licence callbacks under the names ActivityBase and the billing listener use
	void onPauseHook();
	void onResumeHook();

	default void onLicensed() {
		onSuccess();
	}
}
