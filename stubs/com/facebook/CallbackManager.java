// Stand-in for the Facebook Android SDK, for running the app under Robolectric; not the real library.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

/** Forwards the sign-in activity result (request code LoginManager.REQUEST_CODE) to the registered callback. */
public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new LoginManager.Callbacks();
		}
	}
}
