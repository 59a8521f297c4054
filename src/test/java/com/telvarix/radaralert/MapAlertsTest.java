/*
 * Drives the MapAlerts screen under Robolectric. Each test starts with a logged-in user, a county,
 * a country and a location fix. It opens the screen with a TypeAlert extra, moves or accepts the
 * single map pin, and presses add or cancel. Results are read back through RadarAlertAPI near the
 * start point, so setup clears pins first; otherwise alerts from earlier tests would show up in
 * sent().
 */
package com.telvarix.radaralert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.telvarix.radaralert.activityes.MainActivity;
import com.telvarix.radaralert.activityes.MapAlerts;
import com.telvarix.radaralert.database.RadarAlertAPI;
import com.telvarix.radaralert.database.models.ExtendedLocation;
import com.telvarix.radaralert.utils.Settings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class MapAlertsTest extends AppTest {

	private ActivityController<MapAlerts> controller;
	private MapAlerts mapAlerts;
	private GoogleMap map;

	@Before
	public void loggedInHere() {
		noPins();
		logIn("77", "Ion");
		Settings.s.setCounty("CJ");
		Settings.s.setCountry("RO");
		fix(LAT, LNG);
	}

	/**
	 * Builds and fully starts the activity, then asks the fragment for its map. That answer is
	 * asynchronous, so the wait lasts until the callback has stored the map and exactly one
	 * marker, the alert pin, is on it. Returns that pin.
	 */
	private Marker open(Intent intent) {
		controller = Robolectric.buildActivity(MapAlerts.class, intent).setup();
		mapAlerts = controller.get();
		((SupportMapFragment) mapAlerts.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
		waitFor(() -> map != null && map.getMarkers().size() == 1);
		return map.getMarkers().get(0);
	}

	private static LatLng north(double km) {
		// Uses 111.195 km per degree of latitude, so north(11) moves the latitude by about 0.0989
		// degrees while the longitude stays the same.
		return new LatLng(LAT + km / 111.195, LNG);
	}

	private List<ExtendedLocation> sent() {
		return new RadarAlertAPI(app).locations(0, new LatLng(LAT, LNG));
	}

	@Test
	public void placesAndSendsAnAlertThatTheMainScreenThenShows() {
		ActivityController<MainActivity> main = launch(MainActivity.class);
		RecyclerView list = (RecyclerView) main.get().findViewById(R.id.my_recycler_view);
		main.get().findViewById(R.id.btnRadar).performClick();
		waitFor(() -> list.getAdapter() != null);
		// The main screen stays paused while the map screen runs. After resume, its list must show
		// the one new alert.
		main.pause();
		Marker pin = open(new Intent(app, MapAlerts.class).putExtra("TypeAlert", 2));
		assertEquals(new LatLng(LAT, LNG), pin.getPosition());
		assertTrue(pin.isDraggable());
		assertEquals(R.drawable.control, pin.getIcon().getResourceId());
		// At 11.1 km from the fix the drop is refused with a dialog and a disabled add button,
		// while 11 km is accepted, so the limit lies between the two.
		map.dragMarker(pin, north(11.1));
		assertEquals(mapAlerts.getString(R.string.cantAddAlert), dialogText());
		assertFalse(mapAlerts.findViewById(R.id.btnAdauga).isEnabled());
		dialog().getBtnPozitive().performClick();
		map.dragMarker(pin, north(11));
		assertTrue(mapAlerts.findViewById(R.id.btnAdauga).isEnabled());
		mapAlerts.findViewById(R.id.btnAdauga).performClick();
		waitFor(() -> mapAlerts.isFinishing());
		ExtendedLocation alert = sent().get(0);
		assertEquals("Control", alert.getName());
		assertEquals(11, alert.getDistance(), 0);
		// readyNewEvent holds a time in whole seconds, and sending must have set it within the
		// last five.
		assertTrue(System.currentTimeMillis() / 1000 - Long.parseLong(Settings.s.readyNewEvent()) < 5);
		main.resume();
		waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
		assertEquals("Control", ((TextView) list.getChildAt(0).findViewById(R.id.typeAlert)).getText().toString());
	}

	@Test
	public void aRefusedAlertIsToldAndCancelCloses() {
		logIn(BANNED, "Ion");
		open(new Intent(app, MapAlerts.class).putExtra("TypeAlert", 1));
		mapAlerts.findViewById(R.id.btnAdauga).performClick();
		// A refused send only shows a toast: the screen stays open and the add button is enabled
		// again.
		waitFor(() -> mapAlerts.getString(R.string.unablePin).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(mapAlerts.isFinishing());
		assertTrue(mapAlerts.findViewById(R.id.btnAdauga).isEnabled());
		offline();
		mapAlerts.findViewById(R.id.btnAdauga).performClick();
		assertEquals(mapAlerts.getString(R.string.checkInternetConnection), dialogText());
		assertTrue(mapAlerts.findViewById(R.id.btnAdauga).isEnabled());
		mapAlerts.findViewById(R.id.btnAnuleaza).performClick();
		assertTrue(mapAlerts.isFinishing());
		assertTrue(sent().isEmpty());
		controller.destroy();
		// Destroying the screen must unregister it from the location manager.
		assertFalse(shadowOf(locations()).getLocationUpdateListeners().contains(mapAlerts));
	}

	@Test
	public void aFixThatComesAfterTheMapIsWhereTheAlertGoes() {
		// With no last known network location, the screen has no position when its map is ready.
		// The fix comes only after later(0).
		shadowOf(locations()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		mapAlerts = Robolectric.buildActivity(MapAlerts.class, new Intent(app, MapAlerts.class).putExtra("TypeAlert", 1)).setup().get();
		later(0);
		fix(LAT, LNG);
		mapAlerts.findViewById(R.id.btnAdauga).performClick();
		waitFor(() -> mapAlerts.isFinishing());
		assertEquals("Radar", sent().get(0).getName());
	}

	@Test
	public void roadWorksFromTheMenuAreSentUnderTheirName() {
		MainActivity main = launch(MainActivity.class).get();
		main.findViewById(R.id.addBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDrumInLucru).performClick();
		// next(main) is the intent that the menu choice started. Opening it shows the generic pin
		// icon.
		open(next(main));
		assertEquals(R.drawable.altele, map.getMarkers().get(0).getIcon().getResourceId());
		mapAlerts.findViewById(R.id.btnAdauga).performClick();
		waitFor(() -> mapAlerts.isFinishing());
		assertEquals(mapAlerts.getString(R.string.Druminlucru), sent().get(0).getName());
	}
}
