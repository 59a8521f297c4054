/*
 * Client for the RadarAlert server endpoints, all under one base address. Each method builds
 * name/value form parameters, some taken from Settings.s. It sends them through JSONParser (POST,
 * or GET for the splash call) and reads a fixed path in the JSON reply into a model object or a
 * status string. Any exception, from the request or from a missing JSON key, is caught and
 * printed, and the method returns null; locations may instead return a partly filled list.
 * Tutorial calls completeTutorial from a background task.
 */
package com.telvarix.radaralert.database;

import android.content.Context;

import com.telvarix.radaralert.R;
import com.telvarix.radaralert.database.models.AddPins;
import com.telvarix.radaralert.database.models.AlterPin;
import com.telvarix.radaralert.database.models.ExtendedLocation;
import com.telvarix.radaralert.database.models.Locations;
import com.telvarix.radaralert.database.models.SplashScren;
import com.telvarix.radaralert.database.models.User;
import com.telvarix.radaralert.utils.AlertType;
import com.telvarix.radaralert.utils.Functions;
import com.telvarix.radaralert.utils.Settings;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class RadarAlertAPI {

	private static final String IP = "https://radar-api.example/RadarAlert";
	private static final String URL_SPLASHSCREEN = IP + "/splash.php";
	private static final String URL_USER = IP + "/users.php";
	private static final String URL_ALERTE = IP + "/fetchPins.php";
	private static final String URL_ADDALERTE = IP + "/addPin.php";
	private static final String URL_COMPLETETUTORIAL = IP + "/completeTutorial.php";
	private static final String URL_DELETEPIN = IP + "/deletePin.php";
	private static final String URL_ALTERPIN = IP + "/alterPin.php";
	private static final String URL_USER_LOCATION = IP + "/update_user_location.php";

    private Context mContext;

    /**
     * Makes sure a Settings exists before any method reads Settings.s; when Settings.s is already
     * set, the context is only stored.
     */
    public RadarAlertAPI(Context context){
        mContext = context;
        if (Settings.s == null) {
            new Settings(mContext);
        }
    }

	//metoda non-static de return User
	public User login(){
		// Stays null if the request fails or the reply lacks user[0].banned or user[0].tutorial.
		User userModel = null;
		List<NameValuePair> userParam = new ArrayList<NameValuePair>();
		userParam.add(new BasicNameValuePair("fbname", Settings.s.getfbName()));
		userParam.add(new BasicNameValuePair("fbid", Settings.s.getfbId()));
		// android and country are always sent empty by this call.
		userParam.add(new BasicNameValuePair("android", ""));
		userParam.add(new BasicNameValuePair("country", ""));
        try {
			JSONObject jsonObject = new JSONParser(mContext, "POST").makeHttpRequest(URL_USER, userParam);
			userModel = new User(jsonObject.getJSONArray("user").getJSONObject(0).getInt("banned"), jsonObject.getJSONArray("user").getJSONObject(0).getInt("tutorial"));
        } catch (Exception e) {
            e.printStackTrace();
        }
		return userModel;
	}

	//metoda non-static de return ExtendedLocation
	public ArrayList<ExtendedLocation> locations(int type, LatLng latlng) {
		// Stays null if the request fails or the reply has no "locations" array, since the list is
		// created only after that array is read.
		ArrayList<ExtendedLocation> aLoc = null;
		List<NameValuePair> alerts = new ArrayList<NameValuePair>();
		alerts.add(new BasicNameValuePair("locations_type", String.valueOf(type)));
		alerts.add(new BasicNameValuePair("lat", String.valueOf(latlng.latitude)));
		alerts.add(new BasicNameValuePair("lng", String.valueOf(latlng.longitude)));
		try {
			JSONObject jsonObject = new JSONParser(mContext, "POST").makeHttpRequest(URL_ALERTE, alerts);
			JSONArray jsonArray = jsonObject.getJSONArray("locations");
			// An error partway through the loop keeps the entries added so far, and that partial
			// list is returned.
			aLoc = new ArrayList<ExtendedLocation>();
			for (int i=0; i<jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				int imageAlertId = 0;
				// Distance from the given position to this location, used to pick the colour band
				// and also stored in the model.
				Double distance = Functions.calculationByDistance(latlng, obj.getString("latitude"), obj.getString("longitude"));
				// Pins whose fbid matches the current user's get the buttons2 layout, and all
				// others get the buttons layout.
				int swipeLayoutId = Settings.s.getfbId().equals(obj.getString("fbid")) ? R.id.buttons2 : R.id.buttons;
				// A type outside the three known ones leaves imageAlertId at 0.
				switch (obj.getInt("type")) {
					case AlertType.RADAR:
						imageAlertId = R.drawable.radar;
						break;
					case AlertType.CONTROL:
						imageAlertId = R.drawable.control;
						break;
					case AlertType.ALTELE:
						imageAlertId = R.drawable.altele;
						break;
				}
				int distanceColorId;
				// Bands: below 0.6 is red, below 2 is orange, anything else is green. Example: 0.6
				// gives orange, 1.9 gives orange, 2.0 gives green.
				if (distance < 0.6) {
					distanceColorId = R.drawable.km_alert_red;
				} else {
					if (distance < 2) {
						distanceColorId = R.drawable.km_alert_orange;
					} else {
						distanceColorId = R.drawable.km_alert_green;
					}
				}

				Locations locations = new Locations.Builder()
						.setId(obj.getInt("id"))
						.setName(obj.getString("name"))
						.setConfirms(obj.getString("confirms"))
						.setDistance(distance)
						.setLatitude(obj.getString("latitude"))
						.setLongitude(obj.getString("longitude"))
						.setStreet(obj.getString("street"))
						.setPosttime(obj.getString("posttime"))
						.setTime(obj.getString("time"))
						.setRejections(obj.getString("rejections"))
						.setType(obj.getInt("type"))
						.setFbid(obj.getString("fbid"))
						.build();

				ExtendedLocation extendedLocation = new ExtendedLocation(locations, distanceColorId, imageAlertId, swipeLayoutId);
				aLoc.add(extendedLocation);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aLoc;
	}

	//metoda non-static de return AddPins
	public AddPins addAlert(Float lat, Float lng, Integer type, String evname){
		// Stays null if the request fails or addpin[0].status is missing; the second AddPins
		// argument is always empty.
		AddPins addPModel = null;
		List<NameValuePair> addPinsParam = new ArrayList<NameValuePair>();
		// lat, lng and type are converted to strings before the try block. A null one therefore
		// throws NullPointerException to the caller instead of returning null.
		addPinsParam.add(new BasicNameValuePair("lat", lat.toString()));
		addPinsParam.add(new BasicNameValuePair("lng", lng.toString()));
		addPinsParam.add(new BasicNameValuePair("type", type.toString()));
		addPinsParam.add(new BasicNameValuePair("evname", evname));
		addPinsParam.add(new BasicNameValuePair("fbid", Settings.s.getfbId()));
		addPinsParam.add(new BasicNameValuePair("fbname", Settings.s.getfbName()));
		addPinsParam.add(new BasicNameValuePair("county", Settings.s.getCounty()));
		addPinsParam.add(new BasicNameValuePair("country", Settings.s.getCountry()));

		try {
			JSONObject jsonObject = new JSONParser(mContext, "POST").makeHttpRequest(URL_ADDALERTE, addPinsParam);
			addPModel = new AddPins(jsonObject.getJSONArray("addpin").getJSONObject(0).getInt("status"), "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addPModel;
	}

	/**
	 * Returns deletepin[0].status as the server sent it, or null on any failure.
	 */
	public String delPin(int pinid) {
		String status = null;
		List<NameValuePair> removeListParam = new ArrayList<NameValuePair>();
		removeListParam.add(new BasicNameValuePair("pinid", String.valueOf(pinid)));
		try {
			status = new JSONParser(mContext, "POST")
					.makeHttpRequest(URL_DELETEPIN, removeListParam)
					.getJSONArray("deletepin")
					.getJSONObject(0)
					.getString("status");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Forwards type and pinid unchanged and reads status and status_code of alterPin[0] into an
	 * AlterPin; returns null on failure.
	 */
	public AlterPin confDelPin(int type, int pinid) {
		AlterPin aPin = null;
		List<NameValuePair> confDelParamList = new ArrayList<NameValuePair>();
		confDelParamList.add(new BasicNameValuePair("type", String.valueOf(type)));
		confDelParamList.add(new BasicNameValuePair("pinid", String.valueOf(pinid)));
		try {
			JSONObject jsonObject = new JSONParser(mContext, "POST").makeHttpRequest(URL_ALTERPIN, confDelParamList);
			aPin = new AlterPin(jsonObject.getJSONArray("alterPin").getJSONObject(0).getString("status"),
					jsonObject.getJSONArray("alterPin").getJSONObject(0).getInt("status_code"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aPin;
	}

	/**
	 * Returns completeTutorial[0].status, or null on failure; Tutorial treats only "1" as success.
	 */
	public String completeTutorial() {
		String status = null;
		List<NameValuePair> cmplTutoParam = new ArrayList<NameValuePair>();
		cmplTutoParam.add(new BasicNameValuePair("fbid", Settings.s.getfbId()));
		try {
			status = new JSONParser(mContext, "POST")
					.makeHttpRequest(URL_COMPLETETUTORIAL, cmplTutoParam)
					.getJSONArray("completeTutorial")
					.getJSONObject(0)
					.getString("status");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Sends the user id under fb_id, unlike the fbid key used by the other calls, and ignores the
	 * reply; failures are only printed.
	 */
	public void userLocation(){
		List<NameValuePair> userLocationParams = new ArrayList<>();
		userLocationParams.add(new BasicNameValuePair("fb_id", Settings.s.getfbId()));
		userLocationParams.add(new BasicNameValuePair("country", Settings.s.getCountry()));
		try {
			new JSONParser(mContext, "POST").makeHttpRequest(URL_USER_LOCATION, userLocationParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    //metoda non-static de return SplashScren
    public SplashScren splashScreen(){
        // Unlike the other calls, this one sends no parameters and reads status and link from the
        // top level of the reply, not from an array.
        SplashScren status = null;
        try {
            JSONObject jsonObject = new JSONParser(mContext, "GET").makeHttpRequest(URL_SPLASHSCREEN, null);
            status = new SplashScren(jsonObject.getString("status"), jsonObject.getString("link"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

}
