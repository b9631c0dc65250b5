/* Stand-in for the Google Maps Android API's Marker: one marker the stand-in map holds. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private final String id;
    private final MarkerOptions options;

    public Marker(List<Marker> map, String id, MarkerOptions options) {
        this.map = map;
        this.id = id;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public void remove() {
        map.remove(this);
    }

    public String getTitle() {
        // Reads the held MarkerOptions, so later changes to it show here, unlike a Maps API
        // marker.
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }
}
