/*
 * Base class for the Robolectric tests. It starts one replacement server for the whole run and
 * sets it up as the proxy. It then gives each test an application with location permissions
 * granted and both providers on. Its helpers set the device state (fixes, providers, network,
 * login) and seed or clear alerts on the server through the app's own API. They also drive the
 * main looper until a condition holds and read the latest dialog.
 */
package com.telvarix.radaralert;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.telvarix.radaralert.database.RadarAlertAPI;
import com.telvarix.radaralert.database.models.ExtendedLocation;
import com.telvarix.radaralert.dialogs.DialogAlert;
import com.telvarix.radaralert.utils.Settings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.RadarServer;

/** What the tests share: the replacement server, a device state and waiting for the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** Cluj-Napoca, county CJ in the server's table. */
	protected static final double LAT = 46.7712, LNG = 23.6236;
	protected static final String BANNED = "666";
	/**
	 * Static, so the server and the content handler are set up once per JVM and shared by every
	 * test.
	 */
	private static RadarServer server;

	protected Application app;

	@Before
	public void device() {
		if (server == null) {
			server = RadarServer.start(0, "--ban", BANNED, "--link", "http://radar-alert.example/oferta");
			server.useAsProxy();
			// Android's URLConnection.getContent() gives the body as a stream, the JVM's an image source.
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		}
		app = org.robolectric.RuntimeEnvironment.getApplication();
		// Created for this test's application before any helper reads Settings.s.
		new Settings(app);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		gps(true);
	}

	protected void gps(boolean on) {
		// Both providers change together, so gps(false) leaves no provider to fall back to.
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
	}

	protected void fix(double lat, double lng) {
		fix(LocationManager.NETWORK_PROVIDER, lat, lng);
	}

	protected void fix(String provider, double lat, double lng) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf(locations()).simulateLocation(location);
	}

	protected void offline() {
		// A null active network makes Functions.isNetworkAvailable return false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	protected void logIn(String id, String name) {
		// Writes the login state straight into Settings.s, which is how the tests act as a
		// signed-in user.
		Settings.s.setfbId(id);
		Settings.s.setfbName(name);
		Settings.s.isLoggedIn(true);
	}

	/** Deletes every alert on the server, through the app's own API. */
	protected void noPins() {
		RadarAlertAPI api = new RadarAlertAPI(app);
		for (ExtendedLocation pin : api.locations(0, new LatLng(LAT, LNG))) {
			api.delPin(pin.getId());
		}
	}

	/** Adds an alert km to the north of the fix, as its owner would. */
	protected void pin(int type, String name, double km, String owner) {
		// The current id is swapped for the owner's while the alert is added, then put back. The
		// alert therefore belongs to owner whatever the test's own login state is.
		String me = Settings.s.getfbId();
		Settings.s.setfbId(owner);
		// 111.195 km is one degree of latitude on the 6371 km sphere that Functions uses, so 1 km
		// becomes about 0.008993 degrees north. The float cast keeps the position to within half a
		// metre.
		new RadarAlertAPI(app).addAlert((float) (LAT + km / 111.195), (float) LNG, type, name);
		Settings.s.setfbId(me);
	}

	protected static <T extends Activity> ActivityController<T> launch(Class<T> activity) {
		return Robolectric.buildActivity(activity).setup();
	}

	/** Runs the main thread until the condition holds, while the app's background work goes on. */
	protected static void waitFor(BooleanSupplier condition) {
		// Fails the test with "timed out" after 15 seconds of wall-clock time.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// Sleeping lets the app's background threads finish and post their results for the
				// next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void later(int seconds) {
		// Advances the main looper's clock, running tasks posted with a delay of up to that many
		// seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	protected static DialogAlert dialog() {
		return (DialogAlert) ShadowDialog.getLatestDialog();
	}

	protected static String dialogText() {
		DialogAlert dialog = dialog();
		// Null when no dialog was shown or the latest one is dismissed. Otherwise it is the text
		// of the dialog's alertType view.
		return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.alertType)).getText().toString() : null;
	}

	/** Runs the step while the app's requests find no server. */
	protected static void withoutServer(Runnable step) {
		withoutCleartext(() -> without("https.proxyPort", step));
	}

	/** Runs the step while plain http finds no server; https still does. */
	protected static void withoutCleartext(Runnable step) {
		without("http.proxyPort", step);
	}

	private static void without(String proxyPort, Runnable step) {
		String port = System.getProperty(proxyPort);
		// Port 1 stands for no server, so requests made through that proxy fail. The old value is
		// restored even if the step throws.
		System.setProperty(proxyPort, "1");
		try {
			step.run();
		} finally {
			System.setProperty(proxyPort, port);
		}
	}

	protected LocationManager locations() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
