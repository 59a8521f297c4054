// Stand-in for Google Maps (play-services-maps) GoogleMap, for running the app under Robolectric; not the real library.
// It draws nothing; it keeps markers, camera, map type and settings so tests can read them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private LatLng target = new LatLng(0, 0);
	private float zoom = 2;
	private int mapType = MAP_TYPE_NORMAL;
	private OnMarkerDragListener dragListener;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		dragListener = listener;
	}

	// Read side for tests.
	public CameraPosition getCameraPosition() {
		return new CameraPosition(target, zoom);
	}

	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(markers));
	}

	// For tests: acts as a user long-pressing and dragging the marker to a new position.
	public void dragMarker(Marker marker, LatLng to) {
		if (!marker.isDraggable() || !markers.contains(marker)) {
			return;
		}
		if (dragListener != null) {
			dragListener.onMarkerDragStart(marker);
		}
		marker.setPosition(to);
		if (dragListener != null) {
			dragListener.onMarkerDrag(marker);
			dragListener.onMarkerDragEnd(marker);
		}
	}
}
