/*
 * Creates one Google Analytics tracker on the first request and returns that same instance
 * afterwards; synchronized so two concurrent first calls cannot create two trackers.
 */
package com.telvarix.radaralert.application;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {

	private Tracker mTracker;

	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
			mTracker = googleAnalytics.newTracker("UA-00000000-0");

		}
		return mTracker;
	}
}
