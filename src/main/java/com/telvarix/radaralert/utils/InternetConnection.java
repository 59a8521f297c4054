/*
 * Shared connectivity check. getInstance stores the application context in a static field and
 * returns the one instance. isOnline asks ConnectivityManager for the active network and reports
 * whether that network is both available and connected.
 */
package com.telvarix.radaralert.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnection {

	private static InternetConnection instance = new InternetConnection();

	private static Context context;
	boolean connected = false;

	public static InternetConnection getInstance(Context ctx) {

		// Using the application context keeps the static field from holding an Activity alive.
		// Each call replaces the stored context.
		context = ctx.getApplicationContext();
		return instance;
	}

	public boolean isOnline() {

		try {

			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo netInfo = cm.getActiveNetworkInfo();

			connected = netInfo != null && netInfo.isAvailable()
					&& netInfo.isConnected();

			return connected;

		} catch (Exception e) {
			
			e.printStackTrace();
		}

		// Reached only after an exception. It returns the result of the previous successful check,
		// or false if there has never been one.
		return connected;
	}
}
