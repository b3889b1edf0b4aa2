package com.koushikdutta.rommanager;

public interface Account2 {
	void onSuccess();
	void onFailure();
}
