// Stand-in for Google Analytics (play-services-analytics) Tracker, for running the app under Robolectric; not the real library.
// send() only logs the hit: Log.i, tag "GAv4", e.g. "hit: {&t=screenview, &cd=SplashScreen}".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Tracker {
	private String screenName;

	Tracker() {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new LinkedHashMap<String, String>(params);
		if (screenName != null) {
			hit.put("&cd", screenName);
		}
		Log.i("GAv4", "hit: " + hit);
	}
}
