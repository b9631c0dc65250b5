/*
 * Holds the shared string keys and values used for location and request-type intent extras.
 */
package com.jalrono.ontheway.util;

public class Constants {

    public static final String INTENT_EXTRA_MYLAT = "myLat";
    public static final String INTENT_EXTRA_MYLNG = "myLng";
    /**
     * The value stored under this key is one of the two constants below.
     */
    public static final String INTENT_EXTRA_REQ_TYPE = "type";
    public static final String INTENT_EXTRA_REQ_TYPE_NEARME = "nearMe";
    public static final String INTENT_EXTRA_REQ_TYPE_OTW = "otw";
}
