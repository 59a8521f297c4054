// Stand-in for the Facebook Android SDK, for running the app under Robolectric; not the real library.
package com.facebook;

/** The signed-in account: its user id and name. */
public class AccessToken {
	private static AccessToken current;
	private final String userId;
	private final String name;

	public AccessToken(String userId, String name) {
		this.userId = userId;
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	/** Set by a successful sign-in, cleared by LoginManager.logOut(). */
	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}
}
