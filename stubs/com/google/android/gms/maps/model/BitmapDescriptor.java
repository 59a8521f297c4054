// Stand-in for Google Maps (play-services-maps) BitmapDescriptor, for running the app under Robolectric; not the real library.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
