/* Stand-in for the Google Maps Android API's GoogleMapOptions; the stand-in map draws nothing, so they only chain. */
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    public GoogleMapOptions mapType(int mapType) {
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        return this;
    }
}
