/*
 * Checks two display rules: the colour chosen for an alert's distance, and the wording of how long
 * ago an alert was confirmed.
 */
package com.telvarix.radaralert;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import com.telvarix.radaralert.Adapters.LocationsAdapter;
import com.telvarix.radaralert.database.RadarAlertAPI;
import com.telvarix.radaralert.database.models.ExtendedLocation;
import com.telvarix.radaralert.database.models.Locations;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RulesTest extends AppTest {

	@Test
	public void theDistanceColoursChangeAtSixHundredMetresAndTwoKilometres() {
		noPins();
		// These are boundary pairs: 0.5 is red, 0.6 is already orange, 1.9 is still orange and 2.0
		// is green. The list must come back in this order.
		double[] km = {0.5, 0.6, 1.9, 2.0};
		for (double d : km) {
			pin(1, "Radar", d, "42");
		}
		List<Integer> colours = new ArrayList<>();
		for (ExtendedLocation location : new RadarAlertAPI(app).locations(0, new LatLng(LAT, LNG))) {
			colours.add(location.getDistanceColorId());
		}
		assertEquals(List.of(R.drawable.km_alert_red, R.drawable.km_alert_orange, R.drawable.km_alert_orange, R.drawable.km_alert_green), colours);
	}

	@Test
	public void theConfirmationTimeReadsInMinutesOrHours() {
		long[] minutesAgo = {0, 1, 5, 59, 60, 119, 180, 60 * 24};
		ArrayList<ExtendedLocation> list = new ArrayList<>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (long minutes : minutesAgo) {
			// One extra second puts each time just past its whole minute. So 119 minutes reads as
			// one hour, because hours round down, and a full day gives null.
			String time = format.format(new Date(System.currentTimeMillis() - minutes * 60000 - 1000));
			list.add(new ExtendedLocation(new Locations.Builder().setTime(time).build(), 0, 0, 0));
		}
		LocationsAdapter adapter = new LocationsAdapter(app, list);
		// Zero minutes and one minute share the same text.
		String[] expected = {"Confirmat acum un minut", "Confirmat acum un minut", "Confirmat acum 5 minute",
				"Confirmat acum 59 minute", "Confirmat acum o ora", "Confirmat acum o ora", "Confirmat acum 3 ore", null};
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], adapter.confirmedAgo(i));
		}
	}
}
