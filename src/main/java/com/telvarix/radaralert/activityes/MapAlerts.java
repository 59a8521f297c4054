/*
 * Lets the user place one alert pin on a map near their position and send it to the RadarAlertAPI
 * backend. The alert kind comes from the intent extra TypeAlert and, for the ALTELE kind, from
 * Type3; markerAdded turns these into an icon and the label held in typeAlert. The pin starts at
 * the last known device location, placed when the map is ready or when Adauga is first tapped, and
 * can then be dragged. A drag that ends more than 11 km from the current fix disables Adauga.
 * Tapping Adauga checks the network and the location, then sendAlert posts the pin in an AsyncTask
 * and closes the screen on success.
 */
package com.telvarix.radaralert.activityes;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.telvarix.radaralert.R;
import com.telvarix.radaralert.application.AnalyticsApplication;
import com.telvarix.radaralert.database.RadarAlertAPI;
import com.telvarix.radaralert.database.models.AddPins;
import com.telvarix.radaralert.dialogs.DialogAlert;
import com.telvarix.radaralert.utils.AlertType;
import com.telvarix.radaralert.utils.Functions;
import com.telvarix.radaralert.utils.Settings;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapAlerts extends FragmentActivity implements OnMapReadyCallback, LocationListener {

	/**
	 * Set in onMapReady. markerAdded and markerDragListener use it, so they only work after the
	 * map is ready.
	 */
	private GoogleMap mMap;
	private Context myContext;
	/**
	 * Pin position that sendAlert sends; it stays null until a marker is placed.
	 */
	private LatLng latLng;
	/**
	 * Last fix found by getLocation. When a lookup throws, the previous value is kept.
	 */
	private Location location;
	private AddPins addPin;
	private Button btnAdauga, btnAnuleaza;
	/**
	 * Float copies of latLng, made in sendAlert's background task.
	 */
	private Float lat, lng;
	private Bundle extras;
	/**
	 * Label sent with the alert. markerAdded sets it and leaves it unchanged when no case matches.
	 */
	private String typeAlert;
	private Tracker mTracker;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.map_alerts_layout);

		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();

		myContext = this;

		extras = getIntent().getExtras();
		btnAdauga = (Button) findViewById(R.id.btnAdauga);
		btnAnuleaza = (Button) findViewById(R.id.btnAnuleaza);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// onMapReady runs later on the main thread, once the map exists.
		mapFragment.getMapAsync(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sent on every resume, together with the event below, so each return to the screen is
		// reported again.
		mTracker.setScreenName(getClass().getSimpleName());
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		//Send an event to Google Analytics
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory(getString(R.string.Action))
				.setAction(getString(R.string.Share))
				.build());
		// Attached again on every resume; each call replaces the previous click listeners.
		buttonListeners();
	}

	//send the new alert to the api
	public void sendAlert() {

		// Sends the alert in the background. latLng is set by onMapReady, a drag end or the Adauga
		// tap that places the pin.
		// Coordinates are narrowed to float: at 47° the float step is about 3.8e-6°, roughly 0.4
		// m.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... voids) {
				lat = (float) latLng.latitude;
				lng = (float) latLng.longitude;

				// The alert kind is read again from the TypeAlert extra and sent along with the
				// label in typeAlert.
				addPin = new RadarAlertAPI(myContext).addAlert(lat, lng, extras.getInt("TypeAlert"), typeAlert);

				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// Re-enables Adauga, which the click handler disabled, whatever the outcome.
				btnAdauga.setEnabled(true);
				// A null result shows the internet message. Status 1 records the event and closes
				// the screen. Any other status shows the unable-to-pin message.
				if (addPin != null) {
					if (addPin.getStatus() == 1) {
						// Seconds as text: for example, 5,432,100 ms gives "5432", which is passed
						// to readyNewEvent before the addevent flag is set.
						Long tsLong = System.currentTimeMillis() / 1000;
						String ts = tsLong.toString();
						Settings.s.readyNewEvent(ts);
						Settings.s.setAddevent(true);
						finish();
					} else {
						Toast.makeText(myContext, getResources().getString(R.string.unablePin), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(myContext, getResources().getString(R.string.addPinInternetAlert), Toast.LENGTH_LONG).show();
				}

			}
		}.execute();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {

		mMap = googleMap;
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mMap.getUiSettings().setMapToolbarEnabled(false);

		// The my-location dot is enabled only when fine location is granted; its button and the
		// compass stay hidden.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			mMap.setMyLocationEnabled(true);
			mMap.getUiSettings().setMyLocationButtonEnabled(false);
			mMap.getUiSettings().setCompassEnabled(false);
		}

		// Without a location fix, no marker is placed and latLng stays unset until Adauga is tapped
		// with one.
		if (getLocation() != null) {

			latLng = new LatLng(getLocation().getLatitude(), getLocation().getLongitude());
			mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

			markerAdded();
			markerDragListener();

		}
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * Tries the network provider's last known fix first. GPS is tried only when it is enabled and
	 * the network gave nothing. Each call registers this activity for updates every 60 s or 10 m,
	 * until it is destroyed, but the callbacks are empty, so only the last-known value is used. An
	 * exception is printed and the previous value of the location field is returned.
	 */
	public Location getLocation() {
		try {
			LocationManager locationManager = (LocationManager) myContext.getSystemService(Context.LOCATION_SERVICE);
			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			/* Get Current Location of devices */
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					60000,
					10, this);

			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (isGPSEnabled && location == null) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						60000,
						10, this);
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
		return location;
	}

	@Override
	protected void onDestroy() {
		// Stops the updates that getLocation registered with this activity as listener.
		super.onDestroy();
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void buttonListeners() {
		btnAdauga.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Disabled first so that repeated taps are ignored while the request runs. Each
				// failure branch below re-enables it, and so does sendAlert's onPostExecute after
				// a send.
				btnAdauga.setEnabled(false);

				if (isNetworkAvailable(myContext)) {
					if (getLocation() != null) {
						// When onMapReady had no fix, the pin is placed now at the fix just found.
						// An existing pin stays where it was dragged.
						if (latLng == null) {
							latLng = new LatLng(location.getLatitude(), location.getLongitude());
							markerAdded();
							markerDragListener();
						}
						sendAlert();
					} else {
						dialogAlert(getResources().getString(R.string.checkGPS), false, getString(R.string.Ok));
						btnAdauga.setEnabled(true);
					}
				} else {
					dialogAlert(getResources().getString(R.string.checkInternetConnection), false, getString(R.string.Ok));
					btnAdauga.setEnabled(true);
				}

			}
		});
		btnAnuleaza.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btnAnuleaza.setEnabled(false);

				finish();
			}
		});
	}

	//add marker to the map
	private void markerAdded() {

		BitmapDescriptor imageAlert = null;
		if (extras != null) {

			// For example, TypeAlert equal to AlertType.CONTROL gives the control icon and the
			// Control label. ALTELE uses one icon and takes its label from Type3: Accident,
			// DruminLucru or Aglomeratie.
			switch (extras.getInt("TypeAlert")) {
				case AlertType.RADAR:
					imageAlert = BitmapDescriptorFactory.fromResource(R.drawable.radar);
					typeAlert = getResources().getString(R.string.Radar);
					break;
				case AlertType.CONTROL:
					imageAlert = BitmapDescriptorFactory.fromResource(R.drawable.control);
					typeAlert = getResources().getString(R.string.Control);
					break;
				case AlertType.ALTELE:
					imageAlert = BitmapDescriptorFactory.fromResource(R.drawable.altele);
					String typeThree = extras.getString("Type3");

					// A null or unmatched Type3 keeps the ALTELE icon but leaves typeAlert as it
					// was.
					if (typeThree != null) {
						switch (typeThree) {
							case "Accident":
								typeAlert = getResources().getString(R.string.Accident);
								break;
							case "DruminLucru":
								typeAlert = getResources().getString(R.string.Druminlucru);
								break;
							case "Aglomeratie":
								typeAlert = getResources().getString(R.string.Aglomeratie);
								break;
						}
					}
					break;

			}
		} else {
			Toast.makeText(myContext, getResources().getString(R.string.alertRemoved), Toast.LENGTH_LONG).show();
		}
		// latLng is already set here, because both callers assign it first.
		MarkerOptions markerOptions = new MarkerOptions().position(latLng).draggable(true).icon(imageAlert);
		// Adds a draggable marker at latLng, then animates the camera to zoom level 15.
		mMap.addMarker(markerOptions);
		mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
	}

	//marker listener
	private void markerDragListener() {

		mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
			@Override
			public void onMarkerDragStart(Marker marker) {
			}

			@Override
			public void onMarkerDrag(Marker marker) {
			}

			@Override
			public void onMarkerDragEnd(Marker marker) {
				// For example, a pin dropped 12.5 km from the current fix shows the cannot-add
				// dialog and disables Adauga; at 8 km Adauga is enabled again.
				int maxDistanceInKm = 11;
				//the alert can be added only within maxDistanceInKm of the user's current position
				latLng = marker.getPosition();
				if (getLocation() != null) {
					if (calculationByDistance(marker) > maxDistanceInKm) {
						dialogAlert(getResources().getString(R.string.cantAddAlert), false, getString(R.string.Ok));
						btnAdauga.setEnabled(false);
					} else {
						btnAdauga.setEnabled(true);
					}

				} else {
					// Without a fix the distance can't be checked, and Adauga's enabled state is
					// left as it was.
					dialogAlert(getResources().getString(R.string.checkGPS), false, getString(R.string.Ok));
				}

			}
		});
	}

	//calculate the distance in (km) between the user's position and the new alert that is apt for adding
	public Double calculationByDistance(Marker marker) {
		double lat2 = marker.getPosition().latitude;
		double lon2 = marker.getPosition().longitude;
		// Measured from the current fix to the marker, with getLocation called twice.
		// markerDragListener compares the result against a limit in kilometres.
		Double df = Functions.calculationByDistance(new LatLng(getLocation().getLatitude(), getLocation().getLongitude()), lat2, lon2);

		// A marker at exactly 0,0 counts as 0 km, so it passes the distance check.
		if (lat2 == 0.0 && lon2 == 0.0) {
			df = 0.0;
		}

		return df;

	}

	//check the internet connection
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True only when there is an active network that reports itself connected.
		return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
	}

	public void dialogAlert(String string, boolean b, String text) {
		final DialogAlert dialog = new DialogAlert(myContext, string, b);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// While the activity is finishing the dialog is not shown, though its button is still set
		// up below.
		if (!isFinishing()) {
			dialog.show();
		}

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getBtnPozitive().setText(text);
		dialog.getBtnPozitive().setTextColor(ContextCompat.getColor(this, R.color.white));

		dialog.getBtnPozitive().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

}
