/*
 * Launches each screen in turn and checks the analytics lines it writes to the log.
 */
package com.telvarix.radaralert;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telvarix.radaralert.activityes.LogInWithFacebook;
import com.telvarix.radaralert.activityes.MainActivity;
import com.telvarix.radaralert.activityes.MapAlerts;
import com.telvarix.radaralert.activityes.SplashScreen;
import com.telvarix.radaralert.activityes.Tutorial;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class UsageTrackingTest extends AppTest {

	/**
	 * Returns true if any log entry under the tag contains the text. Partial matching lets other
	 * fields surround it.
	 */
	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void everyScreenIsTracked() {
		fix(LAT, LNG);
		for (Class<? extends Activity> screen : java.util.List.of(SplashScreen.class, Tutorial.class, MainActivity.class, MapAlerts.class, LogInWithFacebook.class)) {
			launch(screen);
			assertTrue(screen.getSimpleName(), logged("GAv4", "&t=screenview, &cd=" + screen.getSimpleName()));
		}
		// Besides screen views, the run must log a share event tagged MainActivity and a session
		// start under the second tag.
		assertTrue(logged("GAv4", "&t=event, &ec=Action, &ea=Share, &cd=MainActivity"));
		assertTrue(logged("Mint", "session started"));
	}
}
