/*
 * Pairs a Google Maps Marker with an int id, both fixed at construction and exposed through
 * getters.
 */
package com.telvarix.radaralert.utils;

import com.google.android.gms.maps.model.Marker;

public class MarkerModel {

    private Marker marker;
    private int markerId;

    public MarkerModel(Marker marker, int markerId) {

        this.marker = marker;
        this.markerId = markerId;
    }

    public Marker getMarker() {

        return marker;
    }

    public int getMarkerId() {

        return markerId;
    }
}
