// Stand-in for the Facebook Android SDK, for running the app under Robolectric; not the real library.
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
