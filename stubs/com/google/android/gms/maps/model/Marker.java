// Stand-in for Google Maps (play-services-maps) Marker, for running the app under Robolectric; not the real library.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> shownOn;
	private LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;
	private final boolean draggable;

	// Called by GoogleMap.addMarker; shownOn is that map's list of shown markers.
	public Marker(MarkerOptions options, List<Marker> shownOn) {
		this.shownOn = shownOn;
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
		draggable = options.draggable;
	}

	public void remove() {
		shownOn.remove(this);
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
