// Stand-in for Google Maps (play-services-maps) CameraPosition, for running the app under Robolectric; not the real library.
package com.google.android.gms.maps.model;

public final class CameraPosition {
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
