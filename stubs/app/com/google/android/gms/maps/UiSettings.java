/* Stand-in for the Google Maps Android API's UiSettings: the stand-in map has no gestures or buttons to switch. */
package com.google.android.gms.maps;

public final class UiSettings {
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
