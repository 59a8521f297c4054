/*
 * Performs one blocking HTTP request and parses the UTF-8 response body as a single JSON object.
 * makeHttpRequest first form-encodes the pairs. Then, depending on the method given to the
 * constructor, it appends them to the URL or writes them as the request body. Finally it reads the
 * whole response before parsing it, and the connection is closed whether or not that succeeds.
 */
package com.telvarix.radaralert.database;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends a request and parses the answer as a JSONObject. With "GET" the pairs go into the query
 * string, with "POST" into a form body; null pairs send none.
 */
@SuppressWarnings("deprecation")
public class JSONParser {

	private Context mContext;
	private String method;

	public JSONParser(Context context, String method) {

		mContext = context;
		this.method = method;
	}

	public JSONObject makeHttpRequest(String url, List<NameValuePair> params) throws IOException, JSONException {

		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				if (query.length() > 0) {
					query.append('&');
				}
				// Names and values are UTF-8 URL-encoded, and a null value is sent as an empty
				// one, e.g. "name=".
				query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		}
		// Any method other than exactly "POST", null included, is sent as GET.
		boolean post = "POST".equals(method);
		if (!post && query.length() > 0) {
			// Example: url "a/fetch.php?x=1" with pair id=5 gives "a/fetch.php?x=1&id=5". Without
			// a '?' in the url, the query is joined with '?'.
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(post ? "POST" : "GET");
			if (post) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			// HttpURLConnection throws IOException here for an error status such as 404, so such a
			// response is never parsed, and the finally block still disconnects.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			// A body that is not one JSON object throws JSONException to the caller.
			return new JSONObject(body.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}
}
