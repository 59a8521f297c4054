/*
 * Returns the device's last known location and can show a DialogAlert that optionally opens the
 * system location settings. getLocation does nothing unless the GPS provider is enabled; otherwise
 * it shows a toast and returns null. Each location request uses a 60000 ms minimum interval and a
 * 10 m minimum distance, with this object as the listener. Every constructor call stores the new
 * object in the static INSTANCE, so INSTANCE always holds the most recently built one.
 */
package com.telvarix.radaralert.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.telvarix.radaralert.R;
import com.telvarix.radaralert.dialogs.DialogAlert;

/**
 * Registers itself for location updates while it reads a fix, but its callbacks are empty. Only
 * getLastKnownLocation results are ever returned.
 */
public class GPSSettings implements LocationListener {


	private Context mContext;
    private double latitude;
    private double longitude;

	/**
	 * Null until the first GPSSettings is constructed, then replaced on every construction.
	 */
	public static GPSSettings INSTANCE = null;

	
	public GPSSettings(Context context){
		mContext = context;
		instance();
	}
	
	/**
	 * Public, so an existing object can be made the INSTANCE again after another one has been
	 * created.
	 */
	public void instance(){
		INSTANCE = this;
	}
    //metoda pentru a lua coordonatele userului
    public Location getLocation() {

        boolean isGpsOn ;
        boolean isNetworkOn;
        // Stays null when no provider has a last-known fix, or when an exception is caught before
        // any assignment.
        Location location = null;

        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        // The GPS provider is the gate for every lookup. With only the network provider enabled,
        // the method still takes the toast branch and returns null.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            try {


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {


                    boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                    boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                    if (isGPSEnabled && isNetworkEnabled) {
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                60000,
                                10, this);

                        if (locationManager != null) {

                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        }

                        //get the location by gps
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                60000,
                                10, this);
                        if (locationManager != null) {

                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                    }

                } else {
                    // Reached on API levels below 23, or when fine or coarse location permission
                    // is granted.
                    isGpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    isNetworkOn = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                    // GPS is on here; the network provider is asked first when it is on.
                    if (isGpsOn) {
                        //If the network is enabled, then get the location through that
                        if (isNetworkOn) {
                            // The network provider is tried first. Example: if the network
                            // provider is on and has a cached fix, that fix is returned and GPS is
                            // never asked. If the network provider is off or has no fix, location
                            // is still null and the GPS last-known fix is used instead.
                            locationManager.requestLocationUpdates(
                                    LocationManager.NETWORK_PROVIDER,
                                    60000,
                                    10, this);
                            if (locationManager != null) {

                                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                            }
                        }

                        if (location == null) {
                            //get the location by gps
                            locationManager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER,
                                    60000,
                                    10, this);
                            if (locationManager != null) {

                                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                            }
                        }
                        // removeUpdates drops every request registered by this listener, so the
                        // requests above only last for this call.
                        locationManager.removeUpdates(this);
                    }

                    // Shown each time this branch runs, even when location is still null. It has
                    // one button, and because settings is not "setGPS", that button only
                    // dismisses.
                    dialogAlert("Este conectat Gpsul", false, "ok", "");
                }


            } catch (Exception e) {

                // Any exception, such as a SecurityException from requestLocationUpdates, is
                // printed, and whatever location was set so far is returned.
                e.printStackTrace();
            }
        } else {

            // When GPS is off, the toast is the only feedback and the method returns null.
            Toast.makeText(mContext, "Nu este conectat Gps-ul", Toast.LENGTH_LONG).show();
        }

        return location;
    }

    @Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	/**
	 * text is the message, opt turns on the second button, and success is the positive button
	 * label. When settings equals "setGPS", the positive button also opens the system location
	 * source settings. settings must not be null, because the click handler calls equals on it.
	 */
	public void dialogAlert(String text, boolean opt, String success, final String settings) {
        final DialogAlert dialog = new DialogAlert(mContext, text, opt);
        // Must come before show(), because show() runs DialogAlert.onCreate, which sets the
        // content view, and Android rejects window features requested after that.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // show() comes before the button setup because DialogAlert looks up its buttons in
        // onCreate; before that the getters return null.
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getBtnPozitive().setText(success);
        dialog.getBtnPozitive().setTextColor(ContextCompat.getColor(mContext, R.color.white));

        dialog.getBtnPozitive().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (settings.equals("setGPS")) {

                    Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    mContext.startActivity(callGPSSettingIntent);
                }

                dialog.dismiss();
            }
        });
        // The negative button is set up whatever opt is. When opt is false it stays hidden, so
        // these settings have no visible effect.
        dialog.getBtnNegative().setText(R.string.btnCancel);
		dialog.getBtnNegative().setTextColor(ContextCompat.getColor(mContext,R.color.greygrey));
        dialog.getBtnNegative().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
