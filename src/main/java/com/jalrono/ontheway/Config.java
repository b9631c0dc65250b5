package com.jalrono.ontheway;

/**
 * App settings. The server addresses are read from system properties, so that a run can point the
 * app at other servers; each defaults to the address the app was written for.
 */
public class Config {
    public static final Long FLURRY_SESSION_TIMEOUT = 30000L;

    /** The travel API: entities along a route and an entity's details. */
    public static String travelApi() {
        return System.getProperty("ontheway.travelApi", "https://www.travel.example/api");
    }

    /** The content API: entities near a position. */
    public static String contentApi() {
        return System.getProperty("ontheway.contentApi", "http://www.travel-api.example/rest");
    }

    /** The directions service that gives the route between two places. */
    public static String directionsUrl() {
        return System.getProperty("ontheway.directionsUrl", "https://maps.googleapis.com/maps/api/directions/json");
    }
}
