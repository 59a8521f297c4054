// Stand-in for the Facebook Android SDK, for running the app under Robolectric; not the real library.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/** A "me" request answers on the main thread with {"id", "name"} of the token's account (null object for a null token). */
public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken token;
	private final GraphJSONObjectCallback callback;

	private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
		this.token = token;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
		return new GraphRequest(token, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject object = null;
				if (token != null) {
					try {
						object = new JSONObject().put("id", token.getUserId()).put("name", token.getName());
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
				}
				if (callback != null) {
					callback.onCompleted(object, new GraphResponse(object));
				}
			}
		});
	}
}
