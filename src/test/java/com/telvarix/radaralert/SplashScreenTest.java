/*
 * Covers the splash screen's banner and its timed hand-off. The first run goes to the tutorial and
 * later runs go to the main screen. When offline, it waits on a dialog instead.
 */
package com.telvarix.radaralert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.telvarix.radaralert.activityes.MainActivity;
import com.telvarix.radaralert.activityes.SplashScreen;
import com.telvarix.radaralert.activityes.Tutorial;
import com.telvarix.radaralert.utils.Settings;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SplashScreenTest extends AppTest {

	@Test
	public void firstRunLoadsTheBannerThenOpensTheTutorial() {
		SplashScreen splash = launch(SplashScreen.class).get();
		ImageView banner = (ImageView) splash.findViewById(R.id.reclama);
		waitFor(() -> banner.getDrawable() instanceof BitmapDrawable);
		// The banner counts as loaded only once its drawable is a bitmap, 320 pixels wide.
		assertEquals(320, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
		// Nothing may start before the three-second wait ends.
		assertNull(next(splash));
		later(3);
		assertEquals(Tutorial.class.getName(), next(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void laterRunsOpenTheMainScreenOnceAndNotAfterLeaving() {
		Settings.s.setFirstTime(false);
		// While paused, the wait must not start anything. The resume, pause, resume cycle must
		// still lead to a single start of the main screen, not one per resume.
		ActivityController<SplashScreen> splash = launch(SplashScreen.class).pause();
		later(3);
		assertNull(next(splash.get()));
		splash.resume().pause().resume();
		later(3);
		assertEquals(MainActivity.class.getName(), next(splash.get()).getComponent().getClassName());
		assertNull(next(splash.get()));
	}

	@Test
	public void offlineShowsADialogWhoseButtonClosesTheApp() {
		offline();
		SplashScreen splash = launch(SplashScreen.class).get();
		assertEquals(splash.getString(R.string.checkInternetConnection), dialogText());
		// When offline, the timer opens no screen; only the dialog button ends the splash.
		later(3);
		assertNull(next(splash));
		dialog().getBtnPozitive().performClick();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void tappingTheBannerOpensItsLink() {
		SplashScreen splash = launch(SplashScreen.class).get();
		splash.findViewById(R.id.reclama).performClick();
		// The link opens in a later step, so the test waits for a view intent carrying the
		// banner's address.
		waitFor(() -> {
			Intent intent = next(splash);
			return intent != null && Intent.ACTION_VIEW.equals(intent.getAction())
					&& "http://radar-alert.example/oferta".equals(intent.getDataString());
		});
	}
}
