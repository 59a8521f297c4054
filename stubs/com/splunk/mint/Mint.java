// Stand-in for Splunk Mint (mint-android-sdk) Mint, for running the app under Robolectric; not the real library.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public final class Mint {
	private Mint() {
	}

	public static void initAndStartSession(Context context, String apiKey) {
		Log.i("Mint", "session started for " + context.getClass().getName());
	}
}
