/* Stand-in for the Google Maps Android API's Polyline: one line the stand-in map holds. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;

    public Polyline(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
