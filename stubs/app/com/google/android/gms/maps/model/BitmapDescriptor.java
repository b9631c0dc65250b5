/* Stand-in for the Google Maps Android API's BitmapDescriptor: a drawable resource id, or a default pin's hue. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;
    private final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** The drawable's id, or 0 for a default pin. */
    public int getResourceId() {
        return resourceId;
    }

    public float getHue() {
        return hue;
    }
}
