/*
 * Shows the splash layout and checks connectivity on every resume. When offline, a blocking dialog
 * appears whose button closes the screen. When online, a banner image is downloaded in the
 * background, and after 3 s the app opens Tutorial on first run or MainActivity otherwise, then
 * finishes. Tapping the banner fetches a link from RadarAlertAPI and opens it when the returned
 * status is "200". onPause cancels the pending navigation.
 */
package com.telvarix.radaralert.activityes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.telvarix.radaralert.R;
import com.telvarix.radaralert.application.AnalyticsApplication;
import com.telvarix.radaralert.database.RadarAlertAPI;
import com.telvarix.radaralert.database.models.SplashScren;
import com.telvarix.radaralert.dialogs.DialogAlert;
import com.telvarix.radaralert.utils.InternetConnection;
import com.telvarix.radaralert.utils.Settings;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class SplashScreen extends Activity {

	private Context mContext;
	private ImageView imgView;
	/**
	 * Result of the splash API call made by linkReclama, read in that task's onPostExecute.
	 */
	private SplashScren response;
	/**
	 * Shared by intentClass and onPause, so pausing cancels the delayed navigation.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Facebook API
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.splash_activity);
		mContext = this;

		// start tracker
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName(getClass().getSimpleName());
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// tapping the banner opens its link
		imgView = (ImageView) findViewById(R.id.reclama);
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				linkReclama();
			}
		});

		if (Settings.s == null) {
			new Settings(mContext);
		}
	}

	public void linkReclama() {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... voids) {
				response = new RadarAlertAPI(mContext).splashScreen();
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				// The link opens only when the status text equals "200", the string form of
				// HTTP_OK; otherwise the tap does nothing.
				if (response.getStatus() != null) {
					if (response.getStatus().equals(HttpsURLConnection.HTTP_OK + "")) {

						Uri uri = Uri.parse(response.getLink());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);

					}
				}
			}
		}.execute();

	}

	/**
	 * Downloads the image at args[0] and decodes it. Any exception leaves bitmap null, and
	 * onPostExecute then keeps the current image.
	 */
	private class LoadImage extends AsyncTask<String, String, Bitmap> {
		Bitmap bitmap;

		@Override
		protected Bitmap doInBackground(String... args) {
			try {
				InputStream in = (InputStream) new URL(args[0]).getContent();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap image) {

			if (image != null) {
				imgView.setImageBitmap(image);

			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so coming back while offline shows the dialog instead of
		// navigating.
		if (!InternetConnection.getInstance(mContext).isOnline()) {
			dialog(getResources().getString(R.string.checkInternetConnection));
		} else {
			new LoadImage().execute("http://splash-images.example/RadarAlert/img/splash/reclama_radar.png");
			// The first-run flag picks Tutorial; otherwise MainActivity opens. Both open after the
			// delay in intentClass.
			if (Settings.s.getFirstTime()) {
				intentClass(Tutorial.class);

			} else {
				intentClass(MainActivity.class);
			}
		}
	}


	//custom dialog
	private void dialog(String string) {
		// Not cancelable; its only button dismisses it and closes the splash screen.
		final DialogAlert dialog = new DialogAlert(mContext, string, false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getBtnPozitive().setText(R.string.btnCancelok);
		dialog.getBtnPozitive().setTextColor(ContextCompat.getColor(this, R.color.white));

		dialog.getBtnPozitive().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
	}

	//delay the start of the main app
	private void intentClass(final Class c) {
		// Runs 3000 ms later unless onPause removes it. It then opens c and finishes this screen,
		// so the splash screen is left off the back stack.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(SplashScreen.this, c);
				startActivity(intent);
				finish();
			}
		}, 3000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume schedules the next screen again.
		handler.removeCallbacksAndMessages(null);
	}

}
