/*
 * Drives the login screen through LoginManager's request and result intents. A successful sign-in
 * stores the id and name and closes the screen. A banned id is refused with a dialog and stays
 * logged out. An error result shows a toast, and the other button just closes the screen.
 */
package com.telvarix.radaralert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.telvarix.radaralert.activityes.LogInWithFacebook;
import com.telvarix.radaralert.utils.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LogInWithFacebookTest extends AppTest {

	private LogInWithFacebook login;

	/** Taps the login button and answers the sign-in as Facebook would. */
	private void signIn(int result, Intent answer) {
		login = launch(LogInWithFacebook.class).get();
		login.findViewById(R.id.loginFacebook).performClick();
		// The tap must have started an activity with LoginManager's login action. receiveResult
		// then feeds the answer back as that activity's result.
		Intent request = next(login);
		assertEquals(LoginManager.LOGIN_ACTION, request.getAction());
		shadowOf(login).receiveResult(request, result, answer);
	}

	private static Intent account(String id) {
		return new Intent().putExtra(LoginManager.EXTRA_ID, id).putExtra(LoginManager.EXTRA_NAME, "Ion Pop");
	}

	@Test
	public void signsInAndCloses() {
		// Plain http is cut off here, so the whole sign-in must succeed with only https reaching
		// the server.
		withoutCleartext(() -> {
			signIn(Activity.RESULT_OK, account("77"));
			waitFor(() -> login.isFinishing());
		});
		assertEquals("77", Settings.s.getfbId());
		assertEquals("Ion Pop", Settings.s.getfbName());
		assertTrue(Settings.s.isLoggedIn());
		assertEquals(login.getString(R.string.SuccesLogIn), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBannedAccountIsLoggedOut() {
		// BANNED is the id passed to the server after --ban, so the server treats this account as
		// banned.
		signIn(Activity.RESULT_OK, account(BANNED));
		waitFor(() -> login.getString(R.string.BannedID).equals(dialogText()));
		assertFalse(Settings.s.isLoggedIn());
		assertFalse(login.isFinishing());
	}

	@Test
	public void anErrorIsShown() {
		signIn(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "retea"));
		assertEquals(login.getString(R.string.ErrorLogIn), ShadowToast.getTextOfLatestToast());
		assertFalse(Settings.s.isLoggedIn());
	}

	@Test
	public void theOtherButtonCloses() {
		login = launch(LogInWithFacebook.class).get();
		login.findViewById(R.id.negativeButton).performClick();
		assertTrue(login.isFinishing());
	}
}
