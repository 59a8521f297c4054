/*
 * Static helpers: a connectivity check through the system ConnectivityManager, and a great-circle
 * distance in kilometres from a LatLng to a point given as doubles or as strings that are parsed
 * first.
 */
package com.telvarix.radaralert.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.maps.model.LatLng;

public class Functions {

	//check the internet connection
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so null counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	//distance in km, rounded to one decimal, between the user's position and an alert
	public static Double calculationByDistance(LatLng latLng, String lat, String lng) {
		// Double.parseDouble throws NumberFormatException on non-numeric text and
		// NullPointerException on null.
		return calculationByDistance(latLng, Double.parseDouble(lat), Double.parseDouble(lng));
	}

	public static Double calculationByDistance(LatLng latLng, double lat2, double lon2) {
		int Radius = 6371;
		double lat1 = latLng.latitude;
		double lon1 = latLng.longitude;

		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);

		// Haversine: c is the central angle in radians, and times the mean Earth radius of 6371 it
		// gives km; points one degree of latitude apart give 111.19, shown as 111.2.
		double c = 2 * Math.asin(Math.sqrt(a));
		float valueResult = (float) (Radius * c);

		// %.1f uses the default locale, which may write a comma separator; the replace turns "3,4"
		// into "3.4" so parseDouble accepts it.
		String s = String.format("%.1f", valueResult);
		return Double.parseDouble(s.replace(",", "."));
	}
}
