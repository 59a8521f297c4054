// Stand-in for Google Maps (play-services-maps) OnMapReadyCallback, for running the app under Robolectric; not the real library.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
