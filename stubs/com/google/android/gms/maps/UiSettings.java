// Stand-in for Google Maps (play-services-maps) UiSettings, for running the app under Robolectric; not the real library.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean mapToolbarEnabled = true;
	private boolean myLocationButtonEnabled = true;
	private boolean compassEnabled = true;

	UiSettings() {
	}

	public void setMapToolbarEnabled(boolean enabled) {
		mapToolbarEnabled = enabled;
	}

	public boolean isMapToolbarEnabled() {
		return mapToolbarEnabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButtonEnabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public boolean isCompassEnabled() {
		return compassEnabled;
	}
}
