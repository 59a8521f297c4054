// Stand-in for the Facebook Android SDK, for running the app under Robolectric; not the real library.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

/**
 * Sign-in goes through the activity result: logInWithReadPermissions starts LOGIN_ACTION for
 * REQUEST_CODE, and the answer (RESULT_OK with EXTRA_ID and EXTRA_NAME, an EXTRA_ERROR message, or
 * RESULT_CANCELED) reaches the registered callback through CallbackManager.onActivityResult.
 */
public class LoginManager {
	public static final String LOGIN_ACTION = "com.facebook.sdk.LOGIN";
	public static final int REQUEST_CODE = 64206;
	/** String array extra of the login intent. */
	public static final String EXTRA_PERMISSIONS = "permissions";
	/** String extras of the result intent. */
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_ERROR = "error";

	private static final LoginManager INSTANCE = new LoginManager();

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(LOGIN_ACTION).putExtra(EXTRA_PERMISSIONS, permissions.toArray(new String[0]));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/** Replaces the callback stored on that CallbackManager (one made by CallbackManager.Factory). */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		((Callbacks) callbackManager).callback = callback;
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	/** The CallbackManager made by CallbackManager.Factory.create(). */
	public static class Callbacks implements CallbackManager {
		private FacebookCallback<LoginResult> callback;

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode != REQUEST_CODE) {
				return false;
			}
			if (callback == null) {
				return true;
			}
			String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
			if (error != null) {
				callback.onError(new FacebookException(error));
			} else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_ID)) {
				AccessToken token = new AccessToken(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_NAME));
				AccessToken.setCurrentAccessToken(token);
				callback.onSuccess(new LoginResult(token));
			} else {
				callback.onCancel();
			}
			return true;
		}
	}
}
