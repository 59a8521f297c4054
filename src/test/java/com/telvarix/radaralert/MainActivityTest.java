/*
 * Exercises the main screen end to end against the replacement server. Each test clears the
 * server, seeds alerts at set distances north of the fix, launches MainActivity, and waits until
 * the map is ready and the list shows the expected number of rows. It then drives taps, swipes,
 * tabs, the alarm switch and device changes. Finally it checks rows, markers, the camera, dialogs,
 * started intents and some private fields read by reflection.
 */
package com.telvarix.radaralert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.telvarix.radaralert.Adapters.LocationsAdapter;
import com.telvarix.radaralert.activityes.LogInWithFacebook;
import com.telvarix.radaralert.activityes.MainActivity;
import com.telvarix.radaralert.activityes.MapAlerts;
import com.telvarix.radaralert.database.RadarAlertAPI;
import com.telvarix.radaralert.dialogs.AddAlertsDialog;
import com.telvarix.radaralert.utils.Settings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends AppTest {

	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private GoogleMap map;
	private RecyclerView list;
	/**
	 * Counts onChanged calls only after start returns, so the first load is not counted.
	 */
	private int reloads;

	@Before
	public void empty() {
		// Removes whatever earlier tests left on the shared server.
		noPins();
	}

	private void start(int rows) {
		// The fix is set before launch so the activity finds a location as it starts.
		fix(LAT, LNG);
		controller = launch(MainActivity.class);
		main = controller.get();
		((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
		list = (RecyclerView) main.findViewById(R.id.my_recycler_view);
		// Waits for both the async map callback and the expected row count, so tests can read rows
		// right after start.
		waitFor(() -> map != null && rows(rows));
		adapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				reloads++;
			}
		});
	}

	private boolean rows(int rows) {
		// Both the adapter's count and the laid-out children must match, so rows are drawn and can
		// be reached by index.
		return list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows;
	}

	private LocationsAdapter adapter() {
		return (LocationsAdapter) list.getAdapter();
	}

	private View row(int row) {
		return list.getChildAt(row);
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private void click(int row, int button) {
		row(row).findViewById(button).performClick();
	}

	private void waitForReload() {
		int before = reloads;
		waitFor(() -> reloads > before);
	}

	private static void swipe(View view, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// Starts 10 px from the right edge at half height. Five moves split dx and dy evenly, e.g.
		// dx -100 moves 20 px per step.
		float x = view.getWidth() - 10, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// Idles the looper so anything the gesture posted runs before the caller checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void tap(View view) {
		// A down and an up at the same point, as a finger tap sends them.
		swipe(view, 0, 0);
	}

	private List<String> pins() {
		List<String> names = new ArrayList<>();
		for (Marker marker : map.getMarkers()) {
			names.add(marker.getTitle());
		}
		return names;
	}

	@Test
	public void showsTheAlertsAroundMe() {
		pin(1, "Radar", 0.3, "42");
		pin(2, "Control", 1, "42");
		pin(3, "Accident", 49.9, "42");
		pin(1, "Radar", 50, "42");
		// The 49.9 km alert must be listed and the 50 km one must not, so start waits for exactly
		// three rows.
		start(3);
		assertTrue(main.findViewById(R.id.btnRadar).isEnabled());
		assertEquals(new LatLng(LAT, LNG), map.getCameraPosition().target);
		List<Integer> icons = new ArrayList<>();
		for (Marker marker : map.getMarkers()) {
			icons.add(marker.getIcon().getResourceId());
		}
		// Type 3 gets the altele icon, and the 50 km radar gets no marker.
		assertEquals(List.of(R.drawable.radar, R.drawable.control, R.drawable.altele), icons);
		assertEquals("Control", text(row(1), R.id.typeAlert));
		assertEquals("Cluj", text(row(1), R.id.streetAlert));
		// A pin 1 km north reads "1.0" after rounding to one decimal, though its float coordinates
		// are slightly off.
		assertEquals("1.0", text(row(1), R.id.kmAlert));
		assertEquals(R.drawable.km_alert_orange, shadowOf(((View) row(1).findViewById(R.id.kmAlert).getParent()).getBackground()).getCreatedFromResId());
		assertEquals(main.getString(R.string.OneMinute), text(row(1), R.id.dateAlert));
	}

	@Test
	public void storesWhereIAm() {
		// Runs with plain http cut off, and CJ and RO must still be stored.
		withoutCleartext(() -> {
			start(0);
			waitFor(() -> "CJ".equals(Settings.s.getCounty()) && "RO".equals(Settings.s.getCountry()));
		});
	}

	@Test
	public void aGpsFixIsEnoughWithTheNetworkProviderOff() {
		shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		fix(LocationManager.GPS_PROVIDER, LAT, LNG);
		// btnAll being enabled is the sign that the activity got a location.
		assertTrue(launch(MainActivity.class).get().findViewById(R.id.btnAll).isEnabled());
	}

	@Test
	public void closesWithoutThePermission() {
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		main = launch(MainActivity.class).get();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		// Answers the permission request as a denial, after which the activity must finish.
		main.onRequestPermissionsResult(0, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
		assertTrue(main.isFinishing());
	}

	@Test
	public void withGpsOffAsksForItAndRetries() {
		gps(false);
		main = launch(MainActivity.class).get();
		assertEquals(main.getString(R.string.checkGPS), dialogText());
		dialog().getBtnPozitive().performClick();
		// The dialog's positive button must open the system location settings.
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(main).getAction());
		gps(true);
		fix(LAT, LNG);
		// Five seconds of looper time must be enough for the activity to retry and pick up the new
		// fix.
		later(5);
		assertTrue(main.findViewById(R.id.btnAll).isEnabled());
	}

	@Test
	public void offlineShowsADialog() {
		offline();
		main = launch(MainActivity.class).get();
		assertEquals(main.getString(R.string.checkInternetConnection), dialogText());
	}

	@Test
	public void aTabShowsItsTypeOnly() {
		pin(1, "Radar", 0.3, "42");
		pin(2, "Control", 1, "42");
		start(2);
		main.findViewById(R.id.btnControl).performClick();
		// After the tab tap, only the Control row and marker may remain.
		waitFor(() -> rows(1) && pins().equals(List.of("Control")));
		assertEquals(R.drawable.button_checked_center, shadowOf(main.findViewById(R.id.btnControl).getBackground()).getCreatedFromResId());
		assertEquals(main.getColor(R.color.white), ((TextView) main.findViewById(R.id.buttonControl)).getCurrentTextColor());
		assertEquals(main.getColor(R.color.green), ((TextView) main.findViewById(R.id.buttonAll)).getCurrentTextColor());
		assertEquals("Control", text(row(0), R.id.typeAlert));
	}

	@Test
	public void tappingARowGoesToItsAlertUnlessARowIsOpen() {
		pin(1, "Radar", 0.3, "42");
		pin(2, "Control", 3, "42");
		start(2);
		row(1).performClick();
		// Tapping row 1 centres the map on the alert 3 km north at zoom 15. The 1e-4 tolerance
		// allows for the float coordinates.
		assertEquals(LAT + 3 / 111.195, map.getCameraPosition().target.latitude, 1e-4);
		assertEquals(15f, map.getCameraPosition().zoom, 0);
		map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new LatLng(LAT, LNG)));
		// Swiping half the row width to the left opens row 0.
		swipe(row(0), -row(0).getWidth() / 2f, 0);
		assertTrue(adapter().isOpen(0));
		row(1).performClick();
		// A tap on row 1 while row 0 is open only closes row 0: the camera stays at the fix.
		assertFalse(adapter().isOpen(0));
		assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-6);
	}

	@Test
	public void swipingARowShowsTheButtonsForItsOwner() {
		logIn("77", "Ion");
		pin(1, "Radar", 0.3, "42");
		// User 77 owns only the Control alert. Row 0 must show buttons, while the owner's row must
		// show buttons2.
		pin(2, "Control", 1, "77");
		start(2);
		swipe(row(0), -row(0).getWidth() / 2f, 0);
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.buttons).getVisibility());
		assertNotEquals(View.VISIBLE, row(0).findViewById(R.id.buttons2).getVisibility());
		swipe(row(1), -row(1).getWidth() / 2f, 0);
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.buttons2).getVisibility());
		assertNotEquals(View.VISIBLE, row(1).findViewById(R.id.buttons).getVisibility());
	}

	@Test
	public void confirmingNeedsALoginTheRangeGpsAndAPause() {
		// The dialogs below show that the 2.0 km Radar is inside the confirm range and the 2.2 km
		// Control is not.
		pin(1, "Radar", 2.0, "42");
		pin(2, "Control", 2.2, "42");
		start(2);
		click(0, R.id.confirmBtn);
		// Without a login, confirming opens the login screen instead.
		assertEquals(LogInWithFacebook.class.getName(), next(main).getComponent().getClassName());
		logIn("77", "Ion");
		click(1, R.id.confirmBtn);
		assertEquals("Nu esti in raza de acoperire pentru a comfirma evenimentul!", dialogText());
		gps(false);
		click(0, R.id.liberBtn);
		assertEquals("Este necesara conectarea GPS-ului!", dialogText());
		gps(true);
		// A confirm on row 0 is accepted and reloads the list.
		click(0, R.id.confirmBtn);
		waitForReload();
		click(0, R.id.liberBtn);
		// A second vote on the same alert right away, even with the other button, is refused until
		// the pause ends.
		assertEquals("Trebuie sa mai astepti pentru a confirma acest eveniment rutier!", dialogText());
		// 120 seconds of looper time end the pause, so the next vote reloads the list.
		later(120);
		click(0, R.id.liberBtn);
		waitForReload();
	}

	@Test
	public void deletingMyAlertsRemovesTheirRowsAndPins() {
		logIn("77", "Ion");
		pin(1, "Radar", 0.3, "77");
		pin(2, "Control", 1, "77");
		pin(3, "Accident", 2, "77");
		start(3);
		click(0, R.id.xBtn);
		click(1, R.id.xBtn);
		// Two deletes must leave only the 2 km Accident, on the list, on the map and on the
		// server.
		waitFor(() -> rows(1) && pins().equals(List.of("Accident")));
		assertEquals("Accident", text(row(0), R.id.typeAlert));
		assertTrue(row(0).findViewById(R.id.xBtn).isEnabled());
		assertEquals(1, new RadarAlertAPI(app).locations(0, new LatLng(LAT, LNG)).size());
		// With no server the delete fails. A dialog shows, the row stays, and its button must
		// become enabled again.
		withoutServer(() -> {
			click(0, R.id.xBtn);
			waitFor(() -> "Nu s-a putut sterge evenimentul.Verifica conexiunea la internet!".equals(dialogText()));
		});
		assertTrue(rows(1));
		waitFor(() -> row(0).findViewById(R.id.xBtn).isEnabled());
	}

	@Test
	public void sharingNeedsALoginThenSharesTheLink() {
		pin(1, "Radar", 0.3, "42");
		start(1);
		click(0, R.id.fbBtn);
		assertEquals(LogInWithFacebook.class.getName(), next(main).getComponent().getClassName());
		logIn("77", "Ion");
		click(0, R.id.fbBtn);
		// Once logged in, the same button starts a send intent carrying a fixed link as its text.
		Intent share = next(main);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("https://www.app-site.example", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void addingAnAlertNeedsTheNetworkAPauseAndALogin() {
		start(0);
		View add = main.findViewById(R.id.addBtn);
		// readyNewEvent takes a time in seconds. 100 s ago is still inside the pause, and 121 s
		// ago is past it.
		Settings.s.readyNewEvent(String.valueOf(System.currentTimeMillis() / 1000 - 100));
		add.performClick();
		assertEquals(main.getString(R.string.waitToAddAlert), dialogText());
		Settings.s.readyNewEvent(String.valueOf(System.currentTimeMillis() / 1000 - 121));
		add.performClick();
		assertEquals(LogInWithFacebook.class.getName(), next(main).getComponent().getClassName());
		logIn("77", "Ion");
		add.performClick();
		AddAlertsDialog menu = (AddAlertsDialog) ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.btnRadarar).performClick();
		Intent intent = next(main);
		assertEquals(MapAlerts.class.getName(), intent.getComponent().getClassName());
		// The add menu's radar button passes type 1 as TypeAlert to MapAlerts and closes the menu.
		assertEquals(1, intent.getIntExtra("TypeAlert", 0));
		assertFalse(menu.isShowing());
		// Even when logged in and past the pause, an offline tap must show the internet dialog.
		offline();
		add.performClick();
		assertEquals(main.getString(R.string.checkInternetConnection), dialogText());
	}

	@Test
	public void theAlarmSoundsNearARadarAndReloadsUntilOff() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Records the shadow of each player the activity creates.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// Once given their sound, the players take a call in the wrong state as a device does.
			players.forEach(shadow -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
			// Every sound source reports a 2000 ms duration and no preparation delay.
			return new ShadowMediaPlayer.MediaInfo(2000, 0);
		});
		pin(1, "Radar", 0.3, "42");
		pin(2, "Control", 0.4, "42");
		start(2);
		View alarm = main.findViewById(R.id.switchCompact);
		tap(alarm);
		assertTrue(((android.widget.CompoundButton) alarm).isChecked());
		// Radar at 0.3 km and Control at 0.4 km must sound both tones.
		assertTrue(player("mpRadar").isPlaying());
		assertTrue(player("mpToate").isPlaying());
		later(5);
		// With the alarm on, the list reloads after five seconds.
		waitForReload();
		controller.pause();
		Object task = field("mTask");
		later(10);
		// While paused, mTask must keep the same object over ten seconds.
		assertEquals(task, field("mTask"));
		controller.resume();
		later(5);
		waitForReload();
		tap(alarm);
		// Turning the alarm off must leave both player fields null.
		assertNull(player("mpRadar"));
		assertNull(player("mpToate"));
	}

	@Test
	public void otherAlertsWithinHalfAKilometreSoundTheOtherTone() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		pin(2, "Control", 0.5, "42");
		pin(1, "Radar", 0.6, "42");
		start(2);
		tap(main.findViewById(R.id.switchCompact));
		assertTrue(player("mpToate").isPlaying());
		// Control at 0.5 km sounds mpToate, while the Radar at 0.6 km leaves mpRadar silent.
		assertFalse(player("mpRadar").isPlaying());
	}

	private MediaPlayer player(String name) throws Exception {
		return (MediaPlayer) field(name);
	}

	private Object field(String name) throws Exception {
		// Reads a private MainActivity field by name. A renamed field fails with
		// NoSuchFieldException.
		java.lang.reflect.Field field = MainActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(main);
	}

	@Test
	public void theMapGrowsOnATapOrADragDown() {
		start(0);
		View list = main.findViewById(R.id.listContainer);
		main.findViewById(R.id.image).performClick();
		// The first tap on the image collapses the list to height 0, and the second brings it
		// back.
		assertEquals(0, list.getLayoutParams().height);
		main.findViewById(R.id.image).performClick();
		assertTrue(list.getLayoutParams().height > 0);
		View handle = main.findViewById(R.id.imageSwipe);
		// A 50 px drag down on the handle collapses the list, and a 50 px drag up restores it.
		swipe(handle, 0, 50);
		assertEquals(0, list.getLayoutParams().height);
		swipe(handle, 0, -50);
		assertTrue(list.getLayoutParams().height > 0);
	}

	@Test
	public void showsMyPictureAndCentresTheMapOnATap() {
		ImageView picture = (ImageView) main(() -> logIn("77", "Ion")).findViewById(R.id.imgFb);
		// Waits until a 250 px wide bitmap is shown as the picture.
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 250);
		map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 3));
		// Tapping the picture recentres the camera on the fix at zoom 15. With GPS off, the tap
		// asks for GPS instead.
		picture.performClick();
		assertEquals(new LatLng(LAT, LNG), map.getCameraPosition().target);
		assertEquals(15f, map.getCameraPosition().zoom, 0);
		gps(false);
		picture.performClick();
		assertEquals(main.getString(R.string.checkGPS), dialogText());
	}

	@Test
	public void loggedOutShowsTheDefaultPicture() {
		// An id without the logged-in flag must still give the default profile picture.
		ImageView picture = (ImageView) main(() -> Settings.s.setfbId("77")).findViewById(R.id.imgFb);
		// Waits until the picture has a click listener before reading its bitmap.
		waitFor(() -> picture.hasOnClickListeners());
		int profile = android.graphics.BitmapFactory.decodeResource(main.getResources(), R.drawable.profile).getWidth();
		assertEquals(profile, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
	}

	private MainActivity main(Runnable before) {
		// Runs the setup before launch so the activity sees it as it starts.
		before.run();
		start(0);
		return main;
	}

	@Test
	public void followsMe() {
		pin(1, "Radar", 0.3, "42");
		start(1);
		fix(LAT + 10 / 111.195, LNG);
		waitFor(() -> Math.abs(map.getCameraPosition().target.latitude - LAT - 10 / 111.195) < 1e-6);
		main.findViewById(R.id.btnRadar).performClick();
		// After a move 10 km north, the radar 0.3 km north of the old fix must read 9.7 km.
		waitFor(() -> rows(1) && "9.7".equals(text(row(0), R.id.kmAlert)));
		controller.pause().stop().destroy();
		// Once destroyed, the activity must no longer listen for location updates.
		assertFalse(shadowOf(locations()).getLocationUpdateListeners().contains(main));
	}
}
