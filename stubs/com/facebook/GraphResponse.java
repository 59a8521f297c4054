// Stand-in for the Facebook Android SDK, for running the app under Robolectric; not the real library.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	private final JSONObject object;

	public GraphResponse(JSONObject object) {
		this.object = object;
	}

	public JSONObject getJSONObject() {
		return object;
	}
}
