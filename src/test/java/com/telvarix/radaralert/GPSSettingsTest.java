/*
 * Checks GPSSettings against the device states that AppTest sets up. With a fix, it returns the
 * last location and shows its dialog, and the dialog's button stops its updates. With the network
 * provider off, it falls back to the GPS fix. With both providers off, it returns null and shows a
 * toast.
 */
package com.telvarix.radaralert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.LocationManager;

import com.telvarix.radaralert.utils.GPSSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GPSSettingsTest extends AppTest {

	@Test
	public void givesTheLastFixAndShowsItsDialog() {
		fix(LAT, LNG);
		GPSSettings settings = new GPSSettings(Robolectric.setupActivity(Activity.class));
		// The latitude must equal the simulated fix to 1e-9 degrees.
		assertEquals(LAT, settings.getLocation().getLatitude(), 1e-9);
		assertEquals("Este conectat Gpsul", dialogText());
		dialog().getBtnPozitive().performClick();
		assertNull(dialogText());
		// After the dialog's positive button is pressed, GPSSettings must no longer be registered
		// for location updates.
		assertFalse(shadowOf(locations()).getLocationUpdateListeners().contains(settings));
	}

	@Test
	public void withTheNetworkOffGivesTheGpsFix() {
		shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		fix(LocationManager.GPS_PROVIDER, LAT, LNG);
		assertEquals(LAT, new GPSSettings(Robolectric.setupActivity(Activity.class)).getLocation().getLatitude(), 1e-9);
	}

	@Test
	public void withGpsOffGivesNothing() {
		gps(false);
		assertNull(new GPSSettings(Robolectric.setupActivity(Activity.class)).getLocation());
		assertEquals("Nu este conectat Gps-ul", ShadowToast.getTextOfLatestToast());
	}
}
