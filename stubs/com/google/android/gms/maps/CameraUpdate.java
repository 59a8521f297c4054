// Stand-in for Google Maps (play-services-maps) CameraUpdate, for running the app under Robolectric; not the real library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng target; // null: keep the current target
	final Float zoom; // null: keep the current zoom

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
