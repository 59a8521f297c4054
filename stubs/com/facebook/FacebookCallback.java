// Stand-in for the Facebook Android SDK, for running the app under Robolectric; not the real library.
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
