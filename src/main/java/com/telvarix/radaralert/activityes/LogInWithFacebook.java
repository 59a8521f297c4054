/*
 * Shows a screen asking the user to log in, runs a Facebook login for the public_profile
 * permission, then logs into the RadarAlertAPI backend. The Facebook result comes back through
 * onActivityResult, which hands it to the CallbackManager created in onCreate. Its onSuccess
 * requests the Facebook profile asynchronously, stores the id and name through Settings.s, and
 * then calls apiLogin. apiLogin queries the API in an AsyncTask and, back on the main thread,
 * either closes the screen with a success toast or, for a banned user, clears the logged-in state
 * and shows a dialog.
 */
package com.telvarix.radaralert.activityes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarix.radaralert.R;
import com.telvarix.radaralert.application.AnalyticsApplication;
import com.telvarix.radaralert.database.RadarAlertAPI;
import com.telvarix.radaralert.database.models.User;
import com.telvarix.radaralert.dialogs.DialogAlert;
import com.telvarix.radaralert.utils.Settings;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;

import org.json.JSONObject;

public class LogInWithFacebook extends FragmentActivity implements View.OnClickListener {

	private Button btnNegative, loginBtn;
	private TextView txtMessage;
	/**
	 * Created in onCreate. onActivityResult must forward every result to it, or the login
	 * callbacks registered in logIn never fire.
	 */
	private CallbackManager callbackManager;
	/**
	 * Written by the background task in apiLogin and read in that task's onPostExecute.
	 */
	private User user;
	private Context context;
	/**
	 * Optional. It is set through setCustomEventListener and notified when a Facebook login
	 * succeeds.
	 */
	private MainActivity.OnCustomEventListener mListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_with_facebook);

		txtMessage = (TextView) findViewById(R.id.message);
		btnNegative = (Button) findViewById(R.id.negativeButton);
		loginBtn = (Button) findViewById(R.id.loginFacebook);

		txtMessage.setText(getString(R.string.NeedLogIn));
		btnNegative.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		context = this;
		// Initialised before the CallbackManager is created and before logIn uses LoginManager.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();

		// A Settings is built only when Settings.s is null. The login callbacks later write the
		// Facebook id, the name and the login flag through Settings.s.
		if (Settings.s == null) {
			new Settings(context);
		}

		// start tracker
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName(getClass().getSimpleName());
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.negativeButton:
				finish();
				break;
			case R.id.loginFacebook:
				logIn();
				break;

		}
	}

	public void logIn() {
		LoginManager.getInstance().logInWithReadPermissions(((Activity) context), Arrays.asList("public_profile"));

		// Registered on the same callbackManager that onActivityResult feeds, so results from the
		// Facebook login screen reach it.
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {

					@Override
					public void onSuccess(LoginResult loginResult) {
						final AccessToken acc = loginResult.getAccessToken();
						//get the information of the user
						GraphRequest.newMeRequest(acc, new
								GraphRequest.GraphJSONObjectCallback() {
									@Override
									public void onCompleted(JSONObject object,
															GraphResponse response) {
										// A null object means the profile request failed. apiLogin
										// still runs either way, so the API login is attempted
										// without a fresh Facebook id or name.
										if (object == null) {
											Toast.makeText(context, getString(R.string.IncorrectDates), Toast.LENGTH_LONG).show();
										} else {
											Settings.s.setfbId(object.optString("id"));
											Settings.s.setfbName(object.optString("name"));
										}
										apiLogin();
									}
								}).executeAsync();

						// Set right after the profile request is queued, before that request or
						// apiLogin completes. For a banned user, apiLogin sets it back to false.
						Settings.s.isLoggedIn(true);

						// The listener fires here, so it runs before the profile request and the
						// API login have finished.
						if (mListener != null) {
							mListener.onEvent();
						}

					}

					// A cancelled login leaves the screen open with no message.
					@Override
					public void onCancel() {

					}

					@Override
					public void onError(FacebookException exception) {
						Toast.makeText(context, getResources().getString(R.string.ErrorLogIn), Toast.LENGTH_LONG).show();
					}
				});
	}

	public void setCustomEventListener(MainActivity.OnCustomEventListener eventListener) {
		this.mListener = eventListener;
	}

	public void apiLogin() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... voids) {
				user = new RadarAlertAPI(context).login();
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				// A null user shows nothing and keeps the screen open. A getBanned value of 1
				// clears the logged-in flag, logs out of Facebook and shows the ban dialog. Any
				// other value shows the success toast and closes this activity.
				if (user != null) {
					if (user.getBanned() == 1) {
						Settings.s.isLoggedIn(false);
						LoginManager.getInstance().logOut();
						dialog(getString(R.string.BannedID));
					}

					if (user != null) {
						if (user.getBanned() == 1) {
							Settings.s.isLoggedIn(false);
							LoginManager.getInstance().logOut();
							dialog(getString(R.string.BannedID));
						} else {
							Toast.makeText(context, getResources().getString(R.string.SuccesLogIn), Toast.LENGTH_LONG).show();
							((Activity) context).finish();
						}
					}
				}

			}
		}.execute();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the Facebook login activity's result to the callback registered in logIn.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Cancel and outside touches are turned off, so only the button, which just dismisses the
	 * dialog, can close it; the activity stays open.
	 */
	private void dialog(String string) {
		final DialogAlert dialog = new DialogAlert(context, string, false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getBtnPozitive().setText(R.string.btnCancelok);
		dialog.getBtnPozitive().setTextColor(ContextCompat.getColor(context, R.color.white));
		dialog.getBtnPozitive().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
