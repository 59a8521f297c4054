// Stand-in for the Facebook Android SDK, for running the app under Robolectric; not the real library.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private FacebookSdk() {
	}

	/** Nothing to set up: sign-in is answered through the activity result (see LoginManager). */
	public static void sdkInitialize(Context context) {
	}
}
