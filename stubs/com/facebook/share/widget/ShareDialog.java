// Stand-in for the Facebook Android SDK, for running the app under Robolectric; not the real library.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

/** Shares as a plain ACTION_SEND of the link text ("text/plain", EXTRA_TEXT). */
public class ShareDialog {
	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public void show(ShareLinkContent content) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, content.getContentUrl() == null ? null : content.getContentUrl().toString());
		activity.startActivity(intent);
	}
}
