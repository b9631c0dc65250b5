/* Stand-in for the Google Maps Android API's CameraUpdate: a target and zoom, or bounds to fit. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update on a map of the given size in pixels (256 px show 360 degrees at zoom 0). */
    CameraPosition apply(int width, int height) {
        if (bounds == null)
            return new CameraPosition(target, zoom);
        double lngSpan = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-6);
        double latSpan = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-6);
        double fit = Math.min(Math.max(width - 2 * padding, 1) * 360 / lngSpan, Math.max(height - 2 * padding, 1) * 180 / latSpan);
        float fitZoom = (float) Math.min(21, Math.max(0, Math.log(fit / 256) / Math.log(2)));
        return new CameraPosition(new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2), fitZoom);
    }
}
