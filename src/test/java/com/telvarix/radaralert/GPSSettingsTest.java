package com.telvarix.radaralert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.location.Location;

import com.telvarix.radaralert.utils.GPSSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GPSSettingsTest extends AppTest {

	@Test
	public void givesTheLastFixAndShowsItsDialog() {
		fix(LAT, LNG);
		Location location = new GPSSettings(Robolectric.setupActivity(Activity.class)).getLocation();
		assertEquals(LAT, location.getLatitude(), 1e-9);
		assertEquals("Este conectat Gpsul", dialogText());
		dialog().getBtnPozitive().performClick();
		assertNull(dialogText());
	}

	@Test
	public void withGpsOffGivesNothing() {
		gps(false);
		assertNull(new GPSSettings(Robolectric.setupActivity(Activity.class)).getLocation());
		assertEquals("Nu este conectat Gps-ul", ShadowToast.getTextOfLatestToast());
	}
}
