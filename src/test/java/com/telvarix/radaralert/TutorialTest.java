/*
 * Tests the tutorial pager's final button. It ends the first run and opens the main screen, and it
 * reports a missing server or a missing connection.
 */
package com.telvarix.radaralert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.telvarix.radaralert.activityes.MainActivity;
import com.telvarix.radaralert.activityes.Tutorial;
import com.telvarix.radaralert.utils.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TutorialTest extends AppTest {

	private Tutorial tutorial;

	private View lastPageButton() {
		// Goes through a pause and resume before paging. The button is hidden on the fourth of
		// five pages and shows only on the last.
		tutorial = launch(Tutorial.class).pause().resume().get();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.viewPager);
		View button = tutorial.findViewById(R.id.btn);
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		assertEquals(View.GONE, button.getVisibility());
		pager.setCurrentItem(4);
		assertEquals(View.VISIBLE, button.getVisibility());
		return button;
	}

	@Test
	public void theLastPageStartsTheApp() {
		lastPageButton().performClick();
		// The first-run flag is cleared right on the click, while finishing may come later.
		assertFalse(Settings.s.getFirstTime());
		waitFor(() -> tutorial.isFinishing());
		assertEquals(MainActivity.class.getName(), next(tutorial).getComponent().getClassName());
	}

	@Test
	public void withoutAnAnswerItSaysSo() {
		View button = lastPageButton();
		// The click runs with no server answering, which should end in the cannot-connect toast.
		withoutServer(() -> {
			button.performClick();
			waitFor(() -> tutorial.getString(R.string.CannotConnectToDb).equals(ShadowToast.getTextOfLatestToast()));
		});
	}

	@Test
	public void offlineShowsADialog() {
		View button = lastPageButton();
		offline();
		button.performClick();
		waitFor(() -> tutorial.getString(R.string.checkInternetConnection).equals(dialogText()));
	}
}
