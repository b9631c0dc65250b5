/*
 * Collects a search and starts MapAndListActivity for it. An on-the-way search sends From and To
 * to the directions service in a background task, with "My Location" turned into coordinates. On a
 * route, it stores the steps, the route points and the total distance in static fields that later
 * screens read, clears the shared places, and opens the map with both ends as entities. A near-me
 * search takes the last known position and passes its coordinates in the Intent. toQuery sends
 * coordinates only after setMyLocationField has recorded a position.
 */
package com.jalrono.ontheway;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.jalrono.ontheway.model.Entity;
import com.jalrono.ontheway.services.HttpRetriever;
import com.jalrono.ontheway.ui.widget.CleareableAutoCompleteTextView;
import com.jalrono.ontheway.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first screen: From and To for a search on the way, or a search near the device.
 */
public class RoadTripSearchActivity extends Activity {
    /** The current route's steps, as the directions service sent them; the travel API gets them as they are. */
    public static JSONArray googleDirectionSegments = new JSONArray();
    /** The current route's points in order, for the route line. */
    public static List<LatLng> latLngsToDraw = new ArrayList<LatLng>();
    public static final String MY_LOCATION = "My Location";
    private static final String TAG = "RoadTripSearchActivity";
    /**
     * Shared by all instances and written only by setMyLocationField; while it is null, toQuery
     * sends "My Location" as typed.
     */
    private static Location myLocation;
    private CleareableAutoCompleteTextView fromField, toField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        fromField = (CleareableAutoCompleteTextView) findViewById(R.id.fromField);
        toField = (CleareableAutoCompleteTextView) findViewById(R.id.toField);
        // Only the From field gets the location button turned on.
        fromField.setLocationButtonVisible(true);
        fromField.handleButtonHandler();
        toField.handleButtonHandler();
        findViewById(R.id.otwButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchOnTheWay();
            }
        });
        findViewById(R.id.nearMeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchNearMe();
            }
        });
        // Before Android 6 the permission is granted at install, and from then on it is asked for
        // at runtime; without it, getLastKnownLocation catches the SecurityException and reports
        // no position.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
    }

    /**
     * Keeps the device's last known position as the route's origin and writes "My Location" into
     * the From field (or the To field when inFromField is false).
     */
    public static void setMyLocationField(Context context, boolean inFromField) {
        // Overwritten on each call, so a failed lookup also forgets an earlier position, while the
        // field text is left unchanged.
        myLocation = getLastKnownLocation(context);
        if (myLocation == null)
            return;
        ((TextView) ((Activity) context).findViewById(inFromField ? R.id.fromField : R.id.toField)).setText(MY_LOCATION);
    }

    /** The device's last known position; with none, says so and returns null. */
    private static Location getLastKnownLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            // GPS is tried first, and the network provider only when GPS has no fix.
            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null)
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            Log.w(TAG, "No location permission", e);
        }
        // The toast is shown here for both callers, so they simply return on null.
        if (location == null)
            Toast.makeText(context, "Could not find your location.", Toast.LENGTH_LONG).show();
        return location;
    }

    private void searchOnTheWay() {
        // Trimmed, so a field holding only spaces counts as empty.
        String from = fromField.getText().toString().trim();
        String to = toField.getText().toString().trim();
        if (from.length() == 0 || to.length() == 0) {
            Toast.makeText(this, "Please enter both From and To.", Toast.LENGTH_LONG).show();
            return;
        }
        new DirectionsTask().execute(from, to);
    }

    private void searchNearMe() {
        Location location = getLastKnownLocation(this);
        if (location == null)
            return;
        ((RoadTripApplication) getApplication()).startNewSearch();
        Intent intent = new Intent(this, MapAndListActivity.class);
        intent.putExtra(Constants.INTENT_EXTRA_REQ_TYPE, Constants.INTENT_EXTRA_REQ_TYPE_NEARME);
        intent.putExtra(Constants.INTENT_EXTRA_MYLAT, location.getLatitude());
        intent.putExtra(Constants.INTENT_EXTRA_MYLNG, location.getLongitude());
        startActivity(intent);
    }

    /** "lat,lng" for My Location, else the place as typed. */
    private static String toQuery(String place) {
        // Matches only the exact text "My Location"; a recorded position of 10.5, 76.0 becomes
        // "10.5,76.0".
        if (MY_LOCATION.equals(place) && myLocation != null)
            return myLocation.getLatitude() + "," + myLocation.getLongitude();
        return place;
    }

    /**
     * Builds a route end for the map screen, named as the user typed it but placed where the
     * directions service resolved it.
     */
    private static Entity toEntity(String name, JSONObject location) throws JSONException {
        Entity entity = new Entity();
        entity.setName(name);
        entity.setLatitude(location.getDouble("lat"));
        entity.setLongitude(location.getDouble("lng"));
        return entity;
    }

    private static LatLng toLatLng(JSONObject location) throws JSONException {
        return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
    }

    /**
     * Asks the directions service for the route between the two places and, on a route, opens
     * the search along it.
     */
    private class DirectionsTask extends AsyncTask<String, Void, Intent> {
        /**
         * These fields are filled in doInBackground and read in onPostExecute, which AsyncTask
         * runs afterwards; whenever the intent is non-null, all three are set.
         */
        private JSONArray steps;
        private List<LatLng> points = new ArrayList<LatLng>();
        private String distance;

        /** Returns the intent for MapAndListActivity, or null when there is no route. */
        @Override
        protected Intent doInBackground(String... places) {
            // Both ends are URL-encoded, so spaces and commas in a place name or in coordinates
            // survive the query string.
            String response = new HttpRetriever().retrieve(Config.directionsUrl()
                    + "?origin=" + Uri.encode(toQuery(places[0])) + "&destination=" + Uri.encode(toQuery(places[1])));
            if (response == null)
                return null;
            try {
                JSONObject directions = new JSONObject(response);
                // Any status other than OK, such as an unknown place, counts as no route.
                if (!"OK".equals(directions.optString("status")))
                    return null;
                // Only the first route and its first leg are used; an empty array throws
                // JSONException, which is handled below as no route.
                JSONObject leg = directions.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0);
                steps = leg.getJSONArray("steps");
                // The first step's start plus every step's end gives the points in order, with no
                // shared point repeated: three steps give four points.
                for (int i = 0; i < steps.length(); i++) {
                    if (i == 0)
                        points.add(toLatLng(steps.getJSONObject(i).getJSONObject("start_location")));
                    points.add(toLatLng(steps.getJSONObject(i).getJSONObject("end_location")));
                }
                // The distance is kept as the service's display text, such as "56 km".
                distance = leg.getJSONObject("distance").getString("text");
                Intent intent = new Intent(RoadTripSearchActivity.this, MapAndListActivity.class);
                intent.putExtra(Constants.INTENT_EXTRA_REQ_TYPE, Constants.INTENT_EXTRA_REQ_TYPE_OTW);
                intent.putExtra("fromEntity", toEntity(places[0], leg.getJSONObject("start_location")));
                intent.putExtra("toEntity", toEntity(places[1], leg.getJSONObject("end_location")));
                return intent;
            } catch (JSONException e) {
                Log.e(TAG, "Bad directions: " + response, e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Intent intent) {
            if (intent == null) {
                Toast.makeText(RoadTripSearchActivity.this, "Sorry, could not find a route. Please check From and To.",
                        Toast.LENGTH_LONG).show();
                return;
            }
            // The static fields are assigned only on success, on the main thread and before the
            // map screen starts, so a failed search leaves the previous route in place.
            MapAndListActivity.totalDistance = distance;
            googleDirectionSegments = steps;
            latLngsToDraw = points;
            ((RoadTripApplication) getApplication()).startNewSearch();
            startActivity(intent);
        }
    }
}
