/*
 * Background task that sends userLocation to the Google Geocoding service. From its results it
 * stores the country and first-level administrative area short names through the static
 * Settings.s. Settings.s must already exist; otherwise the resulting exception is caught and
 * printed, and nothing is stored. When the task finishes, a second background task calls
 * RadarAlertAPI.userLocation.
 */
package com.telvarix.radaralert.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.telvarix.radaralert.database.JSONParser;
import com.telvarix.radaralert.database.RadarAlertAPI;

import org.json.JSONObject;

/**
 * Reverse geocoding. userLocation is appended verbatim after latlng=, so it must already be in the
 * form the service expects.
 */
public class GeoCodeGoogle extends AsyncTask<Void, Void, Void> {
	private String country = null;
	private String county = null;
	private Context context;
	private String userLocation;

	public GeoCodeGoogle(Context c, String userLoc) {
		context = c;
		userLocation = userLoc;
	}


    @Override
    protected Void doInBackground(Void... arg0) {

		JSONObject json = null;
		try {
			JSONParser parser = new JSONParser(context, "GET");
			json = parser.makeHttpRequest("https://maps.googleapis.com/maps/api/geocode/json?latlng="
							+ userLocation + "&sensor=true",
					null);
			// Only an "OK" status is parsed. Any other status leaves the stored country and county
			// unchanged.
			if (json.getString("status").equals("OK")) {
				// Each result is classified only by the first type of its first address component.
				// Example: for results [street, county, country], the second result sets the
				// county and the third sets the country. If several results match, the later one
				// overwrites the earlier.
				for (int i = 0; i < json.getJSONArray("results").length(); i++) {

					if (json.getJSONArray("results").getJSONObject(i)
							.getJSONArray("address_components")
							.getJSONObject(0).getJSONArray("types")
							.getString(0).equals("country")) {

						
						Settings.s.setCountry(json.getJSONArray("results")
										.getJSONObject(i)
										.getJSONArray("address_components")

										.getJSONObject(0).getString("short_name"));

					}

					if (json.getJSONArray("results").getJSONObject(i)
							.getJSONArray("address_components")
							.getJSONObject(0).getJSONArray("types")
							.getString(0)
							.equals("administrative_area_level_1")) {

					
						Settings.s.setCounty(json
								.getJSONArray("results")
								.getJSONObject(i)
								.getJSONArray("address_components")

								.getJSONObject(0).getString("short_name"));
					}
				}

			}
		} catch (Exception e) {

			e.printStackTrace();

		}
		return null;
	}

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the UI thread after doInBackground whether or not geocoding succeeded, so the
        // location upload happens even when Settings was not updated.
        sendUserLocation();
    }

    private void sendUserLocation() {
        // A separate task keeps RadarAlertAPI.userLocation off the UI thread, where onPostExecute
        // runs. It keeps a reference to this task for its context.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                new RadarAlertAPI(GeoCodeGoogle.this.context).userLocation();
                return null;
            }
        }.execute();
    }

}
