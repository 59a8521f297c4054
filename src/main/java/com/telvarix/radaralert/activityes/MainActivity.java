/*
 * Runs the main screen: a map with alert pins above a list of nearby alerts, four tabs that filter
 * the alerts by type, and a switch that sounds an alarm for close alerts. onCreate sets up views
 * with the tabs disabled and asks for the map. onResume asks for location permission, then
 * GPSAlertDialog and checkLocation retry every 5 s until getLocation returns a position. Once
 * latlng is set the tabs are enabled and loadAlerts starts a LoadAlertsTask, which waits for
 * latlng, fetches alerts and, on the main thread, filters them, fills the adapter and redraws the
 * pins. The selected type lives in the shared static AlertType.CURRENT_TYPE, and while the switch
 * is on updateList reloads that type every 5 s unless the activity is paused.
 */
package com.telvarix.radaralert.activityes;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarix.radaralert.Adapters.LocationsAdapter;
import com.telvarix.radaralert.R;
import com.telvarix.radaralert.application.AnalyticsApplication;
import com.telvarix.radaralert.database.RadarAlertAPI;
import com.telvarix.radaralert.database.models.ExtendedLocation;
import com.telvarix.radaralert.dialogs.AddAlertsDialog;
import com.telvarix.radaralert.dialogs.DialogAlert;
import com.telvarix.radaralert.utils.AlertType;
import com.telvarix.radaralert.utils.Functions;
import com.telvarix.radaralert.utils.GeoCodeGoogle;
import com.telvarix.radaralert.utils.MarkerModel;
import com.telvarix.radaralert.utils.RoundedImageView;
import com.telvarix.radaralert.utils.Settings;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.splunk.mint.Mint;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Serves as the map-ready callback, as the LocationListener that getLocation registers, and as the
 * click handler for the four tab buttons.
 */
public class MainActivity extends FragmentActivity implements OnMapReadyCallback, LocationListener,
                                                              View.OnClickListener {

	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Null until onMapReady assigns it, so code that can run before the map is ready checks it
	 * first.
	 */
	private GoogleMap mMap;
	private Context mContext;
	private RecyclerView mRecyclerView;
	/**
	 * The four tab buttons stay disabled until GPSAlertDialog finds a first position; swipeMap,
	 * the drag handle, is looked up in onResume.
	 */
	private RelativeLayout rvBtnAll, rvBtnRadar, rvBtnControl, rvBtnAnother, swipeMap;
	private LocationsAdapter locAdapter;
	private SupportMapFragment mapFragment;
	private SwitchCompat switchCompat;
	/**
	 * Static flag set by a touch on the switch, so that onCheckedChanged acts only after a touch;
	 * it is cleared once the handler has run.
	 */
	private static boolean isTouched = false;
	/**
	 * Set in onPause and cleared at the end of an onResume that has network, so the tracking hits,
	 * the GPS timeout, the login listener and the add button are set up only on a resume that does
	 * not follow a pause.
	 */
	private boolean onPauseWasCalled = false;
	private LocationManager locationManager;
	/**
	 * Position used for loading; it is written by GPSAlertDialog and onLocationChanged, and
	 * LoadAlertsTask waits in its loop until it is non-null.
	 */
	private LatLng latlng;
	private Tracker mTracker;
	/**
	 * The most recent load; loadAlerts cancels it before starting another one, and onDestroy
	 * cancels it.
	 */
	private LoadAlertsTask mTask;
	private float dy;
	private Handler handler;
	/**
	 * Lets checkLocation show the GPS dialog only on its first failure, while the 5 s retries go
	 * on silently.
	 */
	private boolean firstTime = true;
	/**
	 * Set once GPSAlertDialog has a position, after which the method does nothing, so retries
	 * still pending and later permission results cannot start a second setup.
	 */
	private boolean exit = false;
	/**
	 * Request code of the location permission asked in onResume.
	 */
	private final int ACCESS_FINE_LOCATION = 0;
	/**
	 * Alerts shown in the list and on the map; alarmSwitchListeners receives this same list
	 * object, so the clear and refill in onPostExecute also change what the switch handler reads.
	 */
	private ArrayList<ExtendedLocation> arrayListLocations = new ArrayList<ExtendedLocation>();
	private ArrayList<MarkerModel> markerList = new ArrayList<MarkerModel>();
	/**
	 * Alarm players; both are created on the first touch of the switch and both are set back to
	 * null when it is turned off.
	 */
	private MediaPlayer mpRadar = null, mpToate = null;
	/**
	 * Static gate for the updateList loop: it is false from onPause until the next onResume, and
	 * during that time the loop reschedules itself without loading.
	 */
	private static boolean updatelist = true;
	/**
	 * Screen size read in onCreate; defaultLayout and swipeView size the panels as fractions of
	 * its height.
	 */
	private DisplayMetrics metrics;
	/**
	 * Vertical touch positions on the drag handle, taken at ACTION_DOWN and ACTION_UP.
	 */
	private float y1 = 0, y2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the crash-reporting session before the layout is inflated.
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        setContentView(R.layout.activity_main);
        SwipeRefreshLayout sl = (SwipeRefreshLayout)findViewById(R.id.refrSw);
        // Disabling the refresh layout stops the pull gesture; reloads come from the tabs and
        // updateList.
        sl.setEnabled(false);
        mContext = this;
        AnalyticsApplication application = (AnalyticsApplication)getApplication();
        mTracker = application.getDefaultTracker();
        handler = new Handler();
        // Creates the shared Settings only when Settings.s is still null; the rest of this class
        // reads Settings.s without checking it.
        if (Settings.s == null) {
            new Settings(mContext);
        }
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        switchCompat = (SwitchCompat)findViewById(R.id.switchCompact);
        rvBtnAll = (RelativeLayout)findViewById(R.id.btnAll);
        rvBtnRadar = (RelativeLayout)findViewById(R.id.btnRadar);
        rvBtnControl = (RelativeLayout)findViewById(R.id.btnControl);
        rvBtnAnother = (RelativeLayout)findViewById(R.id.btnAnother);
        // The tabs and the profile image cannot be clicked until GPSAlertDialog has a position and
        // enables them.
        rvBtnAll.setEnabled(false);
        rvBtnRadar.setEnabled(false);
        rvBtnControl.setEnabled(false);
        rvBtnAnother.setEnabled(false);
        findViewById(R.id.imgFb).setEnabled(false);
        locationManager =
                (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        mRecyclerView = (RecyclerView)findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // INIT matches none of the tabs, so the first performClick on btnAll passes its "!= TOATE"
        // check and starts a load.
        AlertType.CURRENT_TYPE = AlertType.INIT;
        mapFragment =
                (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later on the main thread; until then mMap is null.
        mapFragment.getMapAsync(this);
    }

	@Override
	protected void onResume() {
        super.onResume();
        // Reopens the updateList gate that onPause closed.
        updatelist = true;
        swipeMap = (RelativeLayout)findViewById(R.id.imageSwipe);
        rvBtnAll.setOnClickListener(this);
        rvBtnRadar.setOnClickListener(this);
        rvBtnControl.setOnClickListener(this);
        rvBtnAnother.setOnClickListener(this);
        // The arrow toggles between the two layouts; Settings.s records which one is shown, and
        // swipeView turns the arrow 180 degrees.
        findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Settings.s.getIsSwipped()) {
                    swipeView();
                } else {
                    defaultLayout();
                }
            }
        });
        // Compares where the touch went down with where it came up: with y1 100 and y2 160 the
        // finger moved down, so the map expands; any other result, including a tap with equal
        // positions, restores the default layout. Returning true consumes the whole gesture.
        swipeMap.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        y1 = event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        y2 = event.getY();
                        dy = y1 - y2;
                        if (y2 > y1) {
                            swipeView();
                        } else {
                            defaultLayout();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // When the flag is set, all alert types (TOATE) are reloaded once and the flag is cleared,
        // whatever tab is selected.
        if (Settings.s.getAddevent()) {
            loadAlerts(AlertType.TOATE);
            Settings.s.setAddevent(false);
        }
        // Without the permission, the answer arrives in onRequestPermissionsResult; when it is
        // already granted, the search for a position starts at once.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION);
        } else {
            GPSAlertDialog();
        }
        // Without network only the dialog is shown, and onPauseWasCalled keeps its value.
        if (Functions.isNetworkAvailable(mContext)) {
            fbPicture();
            if (!onPauseWasCalled) {
                mTracker.setScreenName(getClass().getSimpleName());
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                mTracker.send(new HitBuilders.EventBuilder().setCategory(getResources().getString(R.string.Action))
                                     .setAction(getResources().getString(R.string.Share)).build());
                // Thirty seconds after this resume the GPS provider is checked; if it is off, a
                // toast appears 5 s later and the activity finishes. onDestroy removes both posts
                // if they are still pending.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(mContext, getResources().getString(R.string.checkGPS),
                                                   Toast.LENGTH_LONG).show();
                                    finish();
                                }

                            }, 5000);
                        }
                    }

                }, 30000);
                // Registers a listener on a new LogInWithFacebook object; the listener closes this
                // activity when onEvent is called.
                new LogInWithFacebook().setCustomEventListener(new OnCustomEventListener() {

                    @Override
                    public void onEvent() {
                        finish();
                    }
                });
                // The add button is wired only on a resume that does not follow a pause.
                addAlertButton();
            }
            onPauseWasCalled = false;
        } else {
            dialogAlert(getResources().getString(R.string.checkInternetConnection), false,
                        getResources().getString(R.string.Ok), "");
        }
    }

	/**
	 * Single-method callback; the listener given in onResume finishes this activity.
	 */
	public interface OnCustomEventListener {

		void onEvent();
	}

	/**
	 * Stacks the panels, each BELOW the one before: the header is 1/13 of the height, the map 1/2,
	 * the tab bar 1/13, and the list gets half the height minus the tab bar. On a 1300 px display
	 * that is 100, 650, 100 and 650 - 100 = 550 px. The list stays visible.
	 */
	public void defaultLayout() {
        Settings.s.setIsSwipped(false);
        findViewById(R.id.image).setRotation(0);
        RelativeLayout headerLayout = (RelativeLayout)findViewById(R.id.headerContainer);
        LayoutParams headerParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, metrics.heightPixels / 13);
        headerLayout.setLayoutParams(headerParams);
        RelativeLayout mapLayout = (RelativeLayout)findViewById(R.id.mapContainer);
        LayoutParams mapParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, metrics.heightPixels / 2);
        mapParams.addRule(RelativeLayout.BELOW, R.id.headerContainer);
        mapLayout.setLayoutParams(mapParams);
        RelativeLayout btnsLayout = (RelativeLayout)findViewById(R.id.btnsContainer);
        LayoutParams btnsParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, metrics.heightPixels / 13);
        btnsParams.addRule(RelativeLayout.BELOW, R.id.mapContainer);
        btnsLayout.setLayoutParams(btnsParams);
        RelativeLayout listLayout = (RelativeLayout)findViewById(R.id.listContainer);
        LayoutParams listParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, (metrics.heightPixels / 2) -
                                                            btnsParams.height);
        listParams.addRule(RelativeLayout.BELOW, R.id.btnsContainer);
        listLayout.setLayoutParams(listParams);
    }

	/**
	 * Gives the map the height minus two header heights minus 1/35 of the height; on a 1400 px
	 * display that is 1400 - 2 * 107 - 40 = 1146 px. The tab bar wraps its content below the map,
	 * and the list gets zero height, which hides it.
	 */
	public void swipeView() {
        Settings.s.setIsSwipped(true);
        findViewById(R.id.image).setRotation(180);
        RelativeLayout headerLayout = (RelativeLayout)findViewById(R.id.headerContainer);
        LayoutParams headerParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, metrics.heightPixels / 13);
        headerLayout.setLayoutParams(headerParams);
        RelativeLayout mapLayout = (RelativeLayout)findViewById(R.id.mapContainer);
        LayoutParams mapParams =
            new LayoutParams(LayoutParams.MATCH_PARENT, metrics.heightPixels - headerParams.height *
                                                        2 - metrics.heightPixels / 35);
        mapParams.addRule(RelativeLayout.BELOW, R.id.headerContainer);
        mapLayout.setLayoutParams(mapParams);
        RelativeLayout btnsLayout = (RelativeLayout)findViewById(R.id.btnsContainer);
        LayoutParams btnsParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        btnsParams.addRule(RelativeLayout.BELOW, R.id.mapContainer);
        btnsLayout.setLayoutParams(btnsParams);
        RelativeLayout listLayout = (RelativeLayout)findViewById(R.id.listContainer);
        LayoutParams listParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 0);
        listLayout.setLayoutParams(listParams);
    }

	/**
	 * The add button needs network and more than 120 s since the value that
	 * Settings.s.readyNewEvent returns, compared with the current time in seconds. With a stored
	 * 1000, a click at 1100 gives a difference of 100 and shows the wait dialog, while a click at
	 * 1121 gives 121 and passes. Users who are not logged in are sent to the login screen; the
	 * others get the add dialog at the bottom of the screen.
	 */
	public void addAlertButton() {
        findViewById(R.id.addBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                long tsLong = System.currentTimeMillis() / 1000;
                // The stored value is parsed with Long.valueOf, so it must be numeric text.
                long tsSettings = Long.valueOf(Settings.s.readyNewEvent());
                long diff = tsLong - tsSettings;
                if (Functions.isNetworkAvailable(mContext)) {
                    if (diff > 120) {
                        if (!Settings.s.isLoggedIn()) {
                            dialogLogin();
                        } else {
                            // The gravity is set on the window of the dialog that has already been
                            // shown.
                            Dialog d = dialogMessage();
                            d.getWindow().setGravity(Gravity.BOTTOM);
                        }
                    } else {
                        dialogAlert(getResources().getString(R.string.waitToAddAlert), false,
                                    getResources().getString(R.string.Ok), "");
                    }
                } else {
                    dialogAlert(getResources().getString(R.string.checkInternetConnection),
                                false, getResources().getString(R.string.Ok), "");
                }
            }
        });
    }

	public void dialogLogin() {
        Intent loginActivity = new Intent(this, LogInWithFacebook.class);
        startActivity(loginActivity);
    }

	/**
	 * Keeps only one load going: cancel(true) interrupts the previous task, and its onCancelled
	 * clears running so its wait loop ends. A cancelled AsyncTask gets onCancelled instead of
	 * onPostExecute, so only the newest result reaches the screen.
	 */
	public void loadAlerts(int type) {
        if (mTask != null) {
            mTask.cancel(true);
        }
        mTask = (LoadAlertsTask)new LoadAlertsTask().execute(type);
    }

	/**
	 * Shows an AddAlertsDialog with no title bar and returns it so the caller can place its
	 * window.
	 */
	private Dialog dialogMessage() {
        Dialog alertDialog = new AddAlertsDialog(mContext);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();
        return alertDialog;
    }

	/**
	 * If a position is already known when the map arrives, the camera centers on it. The
	 * my-location layer is turned on only when checkLocationPermission passes, and its button is
	 * hidden.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setCompassEnabled(false);
        if (latlng != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
            if (checkLocationPermission()) {
                mMap.setMyLocationEnabled(true);
            }
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }

	/**
	 * Inner task that reads the activity's latlng, mContext and views; it fetches in the
	 * background and changes the list, the map and the progress bar in onPostExecute.
	 */
	public class LoadAlertsTask extends AsyncTask<Integer, Void, ArrayList<ExtendedLocation>> {

		/**
		 * Cleared by onCancelled, which ends the wait loop in doInBackground.
		 */
		boolean running = true;
		/**
		 * Exclusive upper bound on getDistance() for alerts kept in the list.
		 */
		int maxDistance = 50;

		@Override
		protected void onCancelled() {
            running = false;
        }

		@Override
		protected ArrayList<ExtendedLocation> doInBackground(Integer... params) {
            // Waits until a location is known, then loads the alerts around it
            while (running && !isCancelled()) {
                if (latlng != null) {
                    // Makes one API call with the requested type and the current position; the
                    // result goes to onPostExecute.
                    return new RadarAlertAPI(mContext).locations(params[0], latlng);
                }
            }
            // Reached only after the task is cancelled.
            return null;
        }

		@Override
		protected void onPostExecute(final ArrayList<ExtendedLocation> locations) {
            // Without network or with a null result nothing is updated, but the progress bar is
            // hidden either way.
            if (Functions.isNetworkAvailable(mContext)) {
                if (locations != null) {
                    arrayListLocations.clear();
                    // Keeps only distances strictly below maxDistance: with results at 3, 49.9 and
                    // 50, the first two are kept.
                    for (int i = 0; i < locations.size(); i++) {
                        if (locations.get(i).getDistance() < maxDistance) {
                            arrayListLocations.add(locations.get(i));
                        }
                    }
                    // On the first result the adapter, its row-click handler and the alarm switch
                    // are set up, and the camera zooms to 15. Later results hand the refilled list
                    // to the existing adapter.
                    if (locAdapter == null) {
                        locAdapter =
                                new LocationsAdapter(mContext, arrayListLocations);
                        if (mMap != null) {
                            mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
                        }
                        locAdapter.SetOnItemClickListener(new LocationsAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int viewPosition) {
                                // Walks the rows in order. Each closed row before the first open
                                // one moves the camera to the clicked alert, and the first open
                                // row is closed and ends the loop. With rows 0 and 1 closed and
                                // row 2 open, the camera moves twice and then row 2 closes.
                                for (int i = 0; i < locAdapter.getItemCount(); i++) {
                                    if (locAdapter.isOpen(i)) {
                                        locAdapter.closeItem(i);
                                        break;
                                    } else
                                    if (arrayListLocations != null &&
                                        arrayListLocations.size() > 0) {
                                        CameraUpdate cUpdate =
                                            CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(arrayListLocations.get(viewPosition).getLatitude()),
                                                                                         Double.valueOf(arrayListLocations.get(viewPosition).getLongitude())),
                                                                              15f);
                                        mMap.animateCamera(cUpdate);
                                    }
                                }
                            }
                        });
                        // Hands over the field list itself, so the switch handler also sees the
                        // list after later reloads.
                        alarmSwitchListeners(arrayListLocations);
                        mRecyclerView.setHasFixedSize(true);
                        mRecyclerView.setAdapter(locAdapter);
                    } else {
                        locAdapter.setNewList(arrayListLocations);
                        locAdapter.notifyDataSetChanged();
                    }
                    if (mMap != null) {
                        // Removes every pin from the map before drawing the pins for the filtered
                        // list.
                        mMap.clear();
                        if (arrayListLocations != null && arrayListLocations.size() > 0) {
                            addPinsMap(arrayListLocations);
                        }
                        // With the alarm switch on, each finished load schedules the next one 5 s
                        // later through updateList, which keeps the list refreshing.
                        if (switchCompat.isChecked()) {
                            updateList();
                        }
                    }
                }
            }
            findViewById(R.id.pgBar).setVisibility(View.GONE);
        }

    }

	public boolean checkLocationPermission() {
        // Checks the permission whose name is held by R.string.permission, for this process or its
        // caller.
        int res = checkCallingOrSelfPermission(getResources().getString(R.string.permission));
        return (res == PackageManager.PERMISSION_GRANTED);
    }

	/**
	 * Runs until a first position is found. With GPS on and a location, it stores latlng, centers
	 * the map, enables the tabs and starts loading. Otherwise checkLocation schedules another try
	 * in 5 s.
	 */
	private void GPSAlertDialog() {
        if (!exit) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Location loc = getLocation();
                // Each getLocation call registers for updates again and reads the last known
                // location anew.
                if (getLocation() != null) {
                    // Starts a GeoCodeGoogle task with the position as "lat,lng" text, such as
                    // "45.1,26.2".
                    new GeoCodeGoogle(mContext, getLocation().getLatitude() + "," +
                                                   getLocation().getLongitude()).execute();
                }
                if (loc == null) {
                    checkLocation();
                } else {
                    // exit is set before the loads start, so retries that are already posted do
                    // nothing.
                    exit = true;
                    latlng = new LatLng(loc.getLatitude(), loc.getLongitude());
                    if (mMap != null) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
                    }
                    findViewById(R.id.imgFb).setEnabled(true);
                    rvBtnAll.setEnabled(true);
                    // Starts a TOATE load through onClick; the loadAlerts(TOATE) below cancels
                    // it and starts the load again.
                    rvBtnAll.performClick();
                    rvBtnRadar.setEnabled(true);
                    rvBtnControl.setEnabled(true);
                    rvBtnAnother.setEnabled(true);
                    loadAlerts(AlertType.TOATE);
                }
            } else {
                checkLocation();
            }
        }
    }

	/**
	 * When getLocation returns null, this shows the location dialog once, with a settings button,
	 * and posts another GPSAlertDialog call 5 s later. When it returns a position, nothing is
	 * scheduled. onDestroy removes any retry still pending.
	 */
	private void checkLocation() {
        Location loc = getLocation();
        if (loc == null) {
            if (firstTime) {
                firstTime = false;
                // "setGPS" makes the dialog's positive button open the system location settings.
                dialogAlert(getResources().getString(R.string.checkGPS), true,
                            getResources().getString(R.string.settingsGPS), "setGPS");
            }
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    GPSAlertDialog();
                }
            }, 5000);
        }
    }

	/**
	 * Adds one pin per alert, with an icon by type: radar, control, anything else the generic
	 * icon. Each pin is recorded with its alert id for removeMarker.
	 */
	public void addPinsMap(ArrayList<ExtendedLocation> mListLocations) {
        if (mListLocations != null && mListLocations.size() > 0) {
            for (int i = 0; i < mListLocations.size(); i++) {
                BitmapDescriptor imageAlert;
                if (mListLocations.get(i).getType() == AlertType.RADAR) {
                    imageAlert = BitmapDescriptorFactory.fromResource(R.drawable.radar);
                } else
                    if (mListLocations.get(i).getType() == AlertType.CONTROL) {
                        imageAlert = BitmapDescriptorFactory.fromResource(R.drawable.control);
                    } else {
                        imageAlert = BitmapDescriptorFactory.fromResource(R.drawable.altele);
                    }
                double lat = Double.valueOf(mListLocations.get(i).getLatitude());
                double lng = Double.valueOf(mListLocations.get(i).getLongitude());
                // Hides the map toolbar that appears when a marker is tapped; it is set again for
                // each pin.
                mMap.getUiSettings().setMapToolbarEnabled(false);
                // Each pin shows the alert name as its title and the street as its snippet.
                Marker marker =
                        mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng))
                                                          .title(mListLocations.get(i).getName())
                                                          .snippet(mListLocations.get(i).getStreet())
                                                          .icon(imageAlert));
                // Records the marker with its alert id so removeMarker can find it.
                markerList.add(new MarkerModel(marker,
                                               mListLocations.get(i).getId()));
            }
        }
    }

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onClick(View v) {
        if (Functions.isNetworkAvailable(mContext)) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                switch (v.getId()) {
                    case R.id.btnAll:
                        if (AlertType.CURRENT_TYPE != AlertType.TOATE) {
                            onTabChange(v);
                            loadAlerts(AlertType.CURRENT_TYPE);
                        }
                        break;
                    case R.id.btnRadar:
                        if (AlertType.CURRENT_TYPE != AlertType.RADAR) {
                            onTabChange(v);
                            loadAlerts(AlertType.CURRENT_TYPE);
                        }
                        break;
                    case R.id.btnControl:
                        if (AlertType.CURRENT_TYPE != AlertType.CONTROL) {
                            onTabChange(v);
                            loadAlerts(AlertType.CURRENT_TYPE);
                        }
                        break;
                    case R.id.btnAnother:
                        if (AlertType.CURRENT_TYPE != AlertType.ALTELE) {
                            onTabChange(v);
                            loadAlerts(AlertType.CURRENT_TYPE);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                dialogAlert(getResources().getString(R.string.checkGPS), false,
                            getResources().getString(R.string.Ok), "");
            }
        } else {
            dialogAlert(getResources().getString(R.string.checkInternetConnection), false,
                        getResources().getString(R.string.Ok), "");
        }
    }

	/**
	 * Resets all four tabs to their unselected look, then highlights the pressed one and sets its
	 * type (TOATE, RADAR, CONTROL or ALTELE), closing any open rows.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void onTabChange(View v) {
        TextView radarBtn = (TextView)findViewById(R.id.buttonRadar);
        TextView controlBtn = (TextView)findViewById(R.id.buttonControl);
        TextView allBtn = (TextView)findViewById(R.id.buttonAll);
        TextView anotherBtn = (TextView)findViewById(R.id.buttonAnother);
        rvBtnAll.setBackgroundDrawable(ContextCompat.getDrawable(this,
                                                                 R.drawable.button_left));
        rvBtnRadar.setBackgroundDrawable(ContextCompat.getDrawable(this,
                                                                   R.drawable.button_center));
        rvBtnControl.setBackgroundDrawable(ContextCompat.getDrawable(this,
                                                                     R.drawable.button_center));
        rvBtnAnother.setBackgroundDrawable(ContextCompat.getDrawable(this,
                                                                     R.drawable.button_right));
        radarBtn.setTextColor(ContextCompat.getColor(this,
                                                     R.color.green));
        controlBtn.setTextColor(ContextCompat.getColor(this,
                                                       R.color.green));
        anotherBtn.setTextColor(ContextCompat.getColor(this,
                                                       R.color.green));
        allBtn.setTextColor(ContextCompat.getColor(this,
                                                   R.color.green));
        // The reset above must come first, so that only the pressed tab ends up highlighted.
        switch (v.getId()) {
            case R.id.btnAll:
                rvBtnAll.setBackgroundDrawable(ContextCompat.getDrawable(this,
                                                                         R.drawable.button_checked_left));
                allBtn.setTextColor(ContextCompat.getColor(this,
                                                           R.color.white));
                // onClick calls loadAlerts with CURRENT_TYPE right after this method returns, so
                // this assignment decides which type is fetched.
                AlertType.CURRENT_TYPE = AlertType.TOATE;
                if (locAdapter != null) {
                    locAdapter.closeAllItems();
                }
                break;
            case R.id.btnRadar:
                rvBtnRadar.setBackgroundDrawable(ContextCompat.getDrawable(this,
                                                                           R.drawable.button_checked_center));
                radarBtn.setTextColor(ContextCompat.getColor(this,
                                                             R.color.white));
                AlertType.CURRENT_TYPE = AlertType.RADAR;
                if (locAdapter != null) {
                    locAdapter.closeAllItems();
                }
                break;
            case R.id.btnControl:
                rvBtnControl.setBackgroundDrawable(ContextCompat.getDrawable(this,
                                                                             R.drawable.button_checked_center));
                controlBtn.setTextColor(ContextCompat.getColor(this,
                                                               R.color.white));
                AlertType.CURRENT_TYPE = AlertType.CONTROL;
                if (locAdapter != null) {
                    locAdapter.closeAllItems();
                }
                break;
            case R.id.btnAnother:
                rvBtnAnother.setBackgroundDrawable(ContextCompat.getDrawable(this,
                                                                             R.drawable.button_checked_right));
                anotherBtn.setTextColor(ContextCompat.getColor(this,
                                                               R.color.white));
                AlertType.CURRENT_TYPE = AlertType.ALTELE;
                if (locAdapter != null) {
                    locAdapter.closeAllItems();
                }
                break;
            default:
                break;
        }
    }

	/**
	 * Shows a modal alert that back and outside touches cannot dismiss. The positive button shows
	 * text and, when settings is "setGPS", opens the system location settings before closing. The
	 * negative button closes both the dialog and the activity. settings must not be null, because
	 * equals is called on it.
	 */
	public void dialogAlert(String message, boolean flag, String text, final String settings) {
        final DialogAlert dialog = new DialogAlert(mContext, message, flag);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // While the activity is finishing, the dialog is not shown, but its buttons are still set
        // up.
        if (!isFinishing()) {
            dialog.show();
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getBtnPozitive().setText(text);
        dialog.getBtnPozitive().setTextColor(ContextCompat.getColor(this,
                                                                         R.color.white));
        dialog.getBtnPozitive().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (settings.equals("setGPS")) {
                    Intent callGPSSettingIntent =
                            new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(callGPSSettingIntent);
                }
                dialog.dismiss();
            }
        });
        dialog.getBtnNegative().setText(R.string.btnCancel);
        dialog.getBtnNegative().setTextColor(ContextCompat.getColor(this,
                                                                    R.color.greygrey));
        dialog.getBtnNegative().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel ends the activity, so each network and GPS alert raised here offers the
                // user a way to leave this screen.
                finish();
            }
        });
    }

	/**
	 * Updating latlng also releases any LoadAlertsTask waiting for a position.
	 */
	@Override
	public void onLocationChanged(Location loc) {
        LatLng newLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
        if (mMap != null) {
            // The camera jumps to the new position at zoom 15 and then runs a zoom-to-15
            // animation.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newLatLng, 15));
        }
        latlng = new LatLng(loc.getLatitude(), loc.getLongitude());
        if (mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
        }
    }

	/**
	 * Provider status, enable and disable events are ignored; only position changes are used.
	 */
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
	 * Registers this activity for updates from both providers (every 60 s or 10 m) and returns a
	 * last known location. Returns null unless GPS is enabled. Any exception, such as a
	 * SecurityException, is printed and null is returned.
	 */
	public Location getLocation() {
        Location location = null;
        try {
            boolean isGPSEnabled;
            boolean isNetworkEnabled;
            // Runs on Android 6.0 or later when neither fine nor coarse location is granted. It
            // registers only when both providers are on, and the GPS last-known fix, read last,
            // replaces the network one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) !=
                 PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mContext,
                                                                                        Manifest.permission.ACCESS_COARSE_LOCATION) !=
                 PackageManager.PERMISSION_GRANTED)) {
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                isNetworkEnabled =
                        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (isGPSEnabled && isNetworkEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                                           60000, 10, this);
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                                           60000, 10, this);
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                    mMap.setMyLocationEnabled(true);
                    mMap.getUiSettings().setMyLocationButtonEnabled(false);
                }
            } else {
                // With permission, the network fix is preferred when the network provider is on,
                // and GPS is asked only when there is no network location.
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                isNetworkEnabled =
                        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                // With network on and a cached network fix, that fix is returned and GPS is not
                // registered. With network off or no cached network fix, the code falls through to
                // GPS.
                if (isGPSEnabled) {
                    if (isNetworkEnabled) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                                               60000, 10, this);
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                    }
                    if (location == null) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                                               60000, 10, this);
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                    }
                }
                // Turns on the my-location layer, without its button, whenever the map exists,
                // even if no location was found.
                if (mMap != null) {
                    mMap.setMyLocationEnabled(true);
                    mMap.getUiSettings().setMyLocationButtonEnabled(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String permissions[], int[] grantResults) {
        // Only the request from onResume is handled. A grant starts the location search; a denial
        // or an empty result, which Android gives for an interrupted request, closes the activity.
        switch (requestCode) {
            case ACCESS_FINE_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GPSAlertDialog();
                } else {
                    finish();
                }
                return;
            default:
                break;
        }
    }

	/**
	 * Alarm switch. When it is turned on by touch, it plays the radar sound for radar alerts
	 * within 0.5 and the other sound for other close alerts, and keeps reloading. Turning it off
	 * stops, releases and drops both players.
	 */
	public void alarmSwitchListeners(final ArrayList<ExtendedLocation> mListLocations) {
        switchCompat.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the switch still handle the touch and toggle, which then
                // calls onCheckedChanged with isTouched set.
                isTouched = true;
                return false;
            }
        });
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Functions.isNetworkAvailable(mContext)) {
                    // An alert counts as close when getDistance() is 0.5 or less: 0.5 sounds the
                    // alarm and 0.51 does not.
                    double minKM = 0.5;
                    if (isTouched) {
                        // On each touch, existing players are stopped, and new players are created
                        // only when both are null, which means on first use or after the switch
                        // was turned off.
                        if (mpRadar != null && mpToate != null) {
                            mpRadar.stop();
                            mpToate.stop();
                        }
                        if (mpRadar == null && mpToate == null) {
                            mpRadar = MediaPlayer.create(mContext, R.raw.alarm2s);
                            mpToate = MediaPlayer.create(mContext, R.raw.tot);
                        }
                        isTouched = false;
                        // Schedules a reload 5 s later whether the switch went on or off.
                        updateList();
                        if (isChecked) {
                            // Each close alert starts a sound and calls updateList, so with three
                            // close alerts four reloads are scheduled, counting the one above.
                            for (int i = 0; i < mListLocations.size(); i++) {
                                if (mListLocations.get(i).getDistance() <= minKM) {
                                    if (arrayListLocations.get(i).getType() == AlertType.RADAR) {
                                        mpRadar.start();
                                        mpToate.stop();
                                        // A stopped player starts again only after prepare.
                                        try {
                                            mpToate.prepare();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        mpToate.start();
                                    }
                                    updateList();
                                }
                            }
                        } else {
                            mpRadar.stop();
                            mpToate.stop();
                            mpRadar.release();
                            mpToate.release();
                            // Both players are null again, so the next touch creates new ones.
                            mpRadar = null;
                            mpToate = null;
                        }
                    }
                } else {
                    dialogAlert(getResources().getString(R.string.checkInternetConnection),
                                false, getResources().getString(R.string.Ok), "");
                }
            }
        });
    }

	/**
	 * Reloads the current tab's type after 5 s; without network it shows the connection dialog
	 * instead. While the activity is paused it only waits another 5 s.
	 */
	public void updateList() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The loop survives a pause and loads again once onResume reopens the gate.
                if (!updatelist) {
                    updateList();
                } else if (Functions.isNetworkAvailable(mContext)) {
                    // The finished load calls updateList again if the switch is on, which keeps
                    // the cycle going.
                    loadAlerts(AlertType.CURRENT_TYPE);
                    Log.i("UpdateMethod", "Updateing");
                } else {
                    dialogAlert(getResources().getString(R.string.checkInternetConnection),
                                false, getResources().getString(R.string.Ok), "");
                }
            }
        }, 5000);
    }

	@Override
	protected void onPause() {
        super.onPause();
        onPauseWasCalled = true;
        updatelist = false;
    }

	@Override
	protected void onDestroy() {
        super.onDestroy();
        locationManager.removeUpdates(this);
        handler.removeCallbacksAndMessages(null);
        if (mTask != null) {
            mTask.cancel(true);
        }
    }

	/**
	 * Removes from the map every pin recorded with this alert id; the entries stay in markerList.
	 */
	public void removeMarker(int markerId) {
        for (int i = 0; i < markerList.size(); i++) {
            if (markerList.get(i).getMarkerId() == markerId) {
                markerList.get(i).getMarker().remove();
            }
        }
    }

	/**
	 * Downloads a 250 by 250 profile picture on a background thread, using a URL built from
	 * Settings.s.getfbId(). If the download yields a bitmap, the image shows it when the user is
	 * logged in and the default profile drawable otherwise, and the tap handler is attached. Any
	 * exception is printed, and the image stays as it was.
	 */
	private void fbPicture() {
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    if (Functions.isNetworkAvailable(mContext)) {
                        String imageURL =
                                "https://graph.facebook.com/" + Settings.s.getfbId() +
                                "/picture?width=250&height=250";
                        URL value = new URL(imageURL);
                        InputStream in = value.openConnection().getInputStream();
                        Bitmap mIcon = BitmapFactory.decodeStream(in);
                        in.close();
                        return mIcon;
                    } else {
                        // Dialogs must be shown from the main thread, so the background method
                        // posts this one through runOnUiThread.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dialogAlert(getString(R.string.checkInternetConnection), false,
                                            getString(R.string.Ok), "");
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Bitmap profilePicture) {
                super.onPostExecute(profilePicture);
                try {
                    if (profilePicture != null) {
                        RoundedImageView fbImage = (RoundedImageView)findViewById(R.id.imgFb);
                        if (!Settings.s.isLoggedIn()) {
                            Bitmap bitMap =
                                    BitmapFactory.decodeResource(getResources(),
                                                                 R.drawable.profile);
                            fbImage.setImageBitmap(bitMap);
                        } else {
                            fbImage.setImageBitmap(profilePicture);
                        }
                        fbImage.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // With GPS off, a tap shows the GPS dialog; with GPS on but no
                                // location, it does nothing; with a location, the map animates to
                                // it at zoom 15.
                                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                    if (getLocation() != null) {
                                        final CameraUpdate cUpdate =
                                                CameraUpdateFactory.newLatLngZoom(new LatLng(getLocation().getLatitude(),
                                                                                             getLocation().getLongitude()),
                                                                                  15);
                                        mMap.animateCamera(cUpdate);
                                    }
                                } else {
                                    dialogAlert(getResources().getString(R.string.checkGPS),
                                                false, getResources().getString(R.string.Ok),
                                                "");
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }
}
