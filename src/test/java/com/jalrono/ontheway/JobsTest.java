/*
 * Drives the app through Robolectric from the search screen. Each test fills fields or clicks
 * buttons, calls the inherited runTasks or idle, follows the started Intent into the next
 * activity, and checks markers, list rows and texts. openLauncher runs before every test: it
 * grants the location permission and sets a last known GPS fix of 10.5, 76.0 before the search
 * screen is built, so My Location and near-me searches find a position. The helpers read the map
 * and list through static fields of the app's screens, so they see whichever screen was set up
 * last.
 */
package com.jalrono.ontheway;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalrono.ontheway.model.Entity;
import com.jalrono.ontheway.model.EntityDetail;
import com.jalrono.ontheway.ui.EntityListFragment;
import com.jalrono.ontheway.ui.NewMapFragment;
import com.jalrono.ontheway.ui.widget.CleareableAutoCompleteTextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each job as a user does it, from the launcher, against the stand-in server's test data. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest extends WithStandInServer {
    private RoadTripSearchActivity launcher;

    @Before
    public void openLauncher() {
        // Granted before the activity is built, so onCreate asks for nothing and location lookups
        // do not throw SecurityException.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(10.5);
        here.setLongitude(76.0);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // setup takes the activity through create, start and resume, so its click listeners are in
        // place.
        launcher = Robolectric.buildActivity(RoadTripSearchActivity.class).setup().get();
    }

    private <T extends Activity> ActivityController<T> next(Class<T> type) {
        // Takes the next Intent started from the application and fails unless it targets the
        // expected class; the new activity is built from that same Intent, so its extras carry
        // across.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // The new screen starts its own background work during setup, so that work is run before
        // the controller is returned.
        runTasks();
        return controller;
    }

    private ActivityController<MapAndListActivity> searchOnTheWay(String from, String to) {
        ((TextView) launcher.findViewById(R.id.fromField)).setText(from);
        ((TextView) launcher.findViewById(R.id.toField)).setText(to);
        // The click starts DirectionsTask, and runTasks lets it reach onPostExecute, which starts
        // the map screen.
        launcher.findViewById(R.id.otwButton).performClick();
        runTasks();
        return next(MapAndListActivity.class);
    }

    private static GoogleMap map() {
        // Read through a static field of MapAndListActivity, so it is the map of the screen set up
        // most recently.
        return MapAndListActivity.Exchanger.mSupportMapFragment.getMap();
    }

    private static Marker marker(String title) {
        for (Marker m : map().getMarkers()) {
            // Map marker titles carry four spaces and ">" after the name; marker adds that suffix
            // and titles strips it.
            if (m.getTitle().equals(title + "    >"))
                return m;
        }
        return null;
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (Marker m : map().getMarkers())
            titles.add(m.getTitle().replace("    >", ""));
        return titles;
    }

    private static String listed() {
        List<String> names = new ArrayList<String>();
        // Reads the list adapter's items in order through its static field.
        for (int i = 0; i < EntityListFragment.entitiyListAdapter.getCount(); i++)
            names.add(EntityListFragment.entitiyListAdapter.getItem(i).getName());
        return names.toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void onTheWay() {
        MapAndListActivity screen = searchOnTheWay("Start", "End").get();
        assertEquals(View.VISIBLE, MapAndListActivity.searchBox.getVisibility());
        // The route ends come first, then the toll, then the current category's places; Haldiram
        // Stop gets the recommended icon rather than its category icon.
        assertEquals("[Start, End, Toll Plaza, Roadside Dhaba, Haldiram Stop]", titles().toString());
        // A hue of 120 is the green default marker.
        assertEquals(120f, marker("Start").getIcon().getHue(), 0);
        assertEquals("56 km", marker("End").getSnippet());
        assertEquals(R.drawable.toll_icon, marker("Toll Plaza").getIcon().getResourceId());
        assertEquals(R.drawable.marker_dhaba, marker("Roadside Dhaba").getIcon().getResourceId());
        assertEquals(R.drawable.marker_recommended, marker("Haldiram Stop").getIcon().getResourceId());
        // Seven points match six route steps under the first-start-plus-every-end rule in
        // DirectionsTask.
        assertEquals(7, map().getPolylines().get(0).getPoints().size());
        // The list holds only the category's places, not the ends or the toll, and orders them
        // differently from the map.
        assertEquals("[Haldiram Stop, Roadside Dhaba]", listed());

        // Switching category keeps the ends and the toll on the map and replaces the places.
        screen.findViewById(R.id.toggleATM).performClick();
        idle();
        assertEquals("[Start, End, Toll Plaza, HDFC ATM]", titles().toString());
        assertEquals("[HDFC ATM]", listed());
        assertEquals("Search ATMs", MapAndListActivity.searchBox.getHint().toString());

        // Filtering ignores case, so "HDfc" matches "HDFC ATM", and the toll marker is dropped
        // while a filter is active.
        MapAndListActivity.searchBox.setText("HDfc");
        assertEquals("[Start, End, HDFC ATM]", titles().toString());
        assertEquals("[HDFC ATM]", listed());
        MapAndListActivity.searchBox.setText("cafe");
        assertEquals("[]", listed());
        // An empty result shows a message that names the category.
        assertEquals("No ATMs Found", text(screen, R.id.empty_list));

        // The start marker's info window leads nowhere, so no activity is started.
        map().tapInfoWindow(marker("Start"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void nearMe() {
        launcher.findViewById(R.id.nearMeButton).performClick();
        MapAndListActivity screen = next(MapAndListActivity.class).get();
        assertEquals("[End Dhaba]", titles().toString());
        assertEquals("[End Dhaba]", listed());
        // The camera is centred 0.005 degrees north of the device's 10.5 latitude.
        assertEquals(10.505, map().getCameraPosition().target.latitude, 1e-9);

        screen.findViewById(R.id.toggleMedical).performClick();
        // The near-me map shows only the chosen category's places, with no route ends.
        assertEquals("[City Chemist]", titles().toString());
    }

    private static void tapRightEnd(CleareableAutoCompleteTextView field) {
        // The x coordinate is one pixel left of where the right padding begins, inside the area of
        // the end drawable.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getWidth() - field.getPaddingRight() - 1, 5, 0));
    }

    @Test
    public void searchFields() {
        CleareableAutoCompleteTextView from = (CleareableAutoCompleteTextView) launcher.findViewById(R.id.fromField);
        CleareableAutoCompleteTextView to = (CleareableAutoCompleteTextView) launcher.findViewById(R.id.toField);
        // Index 2 of getCompoundDrawables is the right-hand drawable; the empty From field shows
        // the location button, and the To field shows none.
        assertSame(from.myLocationButton, from.getCompoundDrawables()[2]);
        assertNull(to.getCompoundDrawables()[2]);

        // Tapping the location button writes My Location from the fix set in openLauncher and
        // swaps in the clear button.
        tapRightEnd(from);
        assertEquals(RoadTripSearchActivity.MY_LOCATION, from.getText().toString());
        assertSame(from.imgCloseButton, from.getCompoundDrawables()[2]);

        // With To still empty, the search is refused before any request is made.
        launcher.findViewById(R.id.otwButton).performClick();
        assertEquals("Please enter both From and To.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // Typing text alone is enough to show the clear button.
        to.setText("Atlantis");
        assertSame(to.imgCloseButton, to.getCompoundDrawables()[2]);
        launcher.findViewById(R.id.otwButton).performClick();
        runTasks();
        assertEquals("Sorry, could not find a route. Please check From and To.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        to.setText("Start");
        launcher.findViewById(R.id.otwButton).performClick();
        runTasks();
        // The origin's latitude equals the device fix set in openLauncher.
        Entity origin = shadowOf(launcher).getNextStartedActivity().getParcelableExtra("fromEntity");
        assertEquals(10.5, origin.getLatitude(), 1e-9);

        // A second tap on the right end now clears the text and brings the location button back.
        tapRightEnd(from);
        assertEquals("", from.getText().toString());
        assertSame(from.myLocationButton, from.getCompoundDrawables()[2]);
    }

    @Test
    public void noKnownPositionIsRefused() {
        // Removing the GPS fix leaves no position, since the network provider was never given one.
        shadowOf((LocationManager) launcher.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        launcher.findViewById(R.id.nearMeButton).performClick();
        assertEquals("Could not find your location.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void routeWithoutPlacesClosesTheScreen() {
        // places of an earlier search are not shown again
        ((RoadTripApplication) launcher.getApplication()).getDataHolder().entitiesMap.put("Food", new ArrayList<Entity>());
        // DirectionsTask empties the leftover Food entry through startNewSearch before the map
        // screen opens, and the screen then toasts and finishes itself.
        MapAndListActivity screen = searchOnTheWay("Start", "Nowhere").get();
        assertEquals("Sorry, could not get route details. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void mapListToggleAndBack() {
        MapAndListActivity screen = searchOnTheWay("Start", "End").get();
        NewMapFragment mapFragment = MapAndListActivity.Exchanger.mSupportMapFragment;
        screen.findViewById(R.id.imageButtonListMode).performClick();
        idle();
        // List mode hides the map fragment rather than removing it, so the same instance comes
        // back.
        assertTrue(mapFragment.isHidden());
        assertFalse(screen.getSupportFragmentManager().findFragmentByTag("listFragment").isHidden());

        screen.findViewById(R.id.imageButtonMapMode).performClick();
        idle();
        assertFalse(mapFragment.isHidden());
        // Back undoes the last switch to the map, returning to the list and setting the static
        // currentView.
        screen.onBackPressed();
        idle();
        assertTrue(mapFragment.isHidden());
        assertEquals(MapAndListActivity.appViews.LIST, MapAndListActivity.currentView);
        // after the back key, the map button still swaps the list out for the map
        screen.findViewById(R.id.imageButtonMapMode).performClick();
        idle();
        assertFalse(mapFragment.isHidden());
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("listFragment").isHidden());

        // The screen's own back button finishes it.
        screen.findViewById(R.id.back_button).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rotationKeepsTheRoute() {
        ActivityController<MapAndListActivity> controller = searchOnTheWay("Start", "End");
        // Keeps the array the first screen used, to compare with the one after recreation.
        JSONArray route = RoadTripSearchActivity.googleDirectionSegments;
        // recreate destroys and rebuilds the activity as a configuration change does.
        controller.recreate();
        runTasks();
        // the new screen put back the segments saved with the old one
        assertNotSame(route, RoadTripSearchActivity.googleDirectionSegments);
        assertEquals(route.toString(), RoadTripSearchActivity.googleDirectionSegments.toString());
        // The list holds the same places after the rebuild.
        assertEquals("[Haldiram Stop, Roadside Dhaba]", listed());
    }

    @Test
    public void placeDetails() {
        MapAndListActivity screen = searchOnTheWay("Start", "End").get();
        screen.findViewById(R.id.imageButtonListMode).performClick();
        idle();
        ListFragment list = (ListFragment) screen.getSupportFragmentManager().findFragmentByTag("listFragment");
        // Position 0 is Haldiram Stop, the first row of the list.
        shadowOf(list.getListView()).performItemClick(0);
        EntityDetailActivity detail = next(EntityDetailActivity.class).get();
        assertEquals("Haldiram Stop", text(detail, R.id.detailName));
        // The distance comes from the place as listed, with " KM" appended in onCreate.
        assertEquals("Distance: 33.4 KM", text(detail, R.id.detailDistance));
        // These fields are filled only after the background detail fetch.
        assertEquals("NH 1, km 33", text(detail, R.id.detailAddress));
        assertEquals("midway", text(detail, R.id.detailCity));
        assertEquals("Phone: 0100", text(detail, R.id.detailPhone));
        assertEquals("Price: 500  for two", text(detail, R.id.detailPrice));
        assertEquals("Cuisine: Thai, Chinese", text(detail, R.id.detailCuisine));
        assertEquals("Famous for: Sweets,Chaat", text(detail, R.id.detailFamousFor));
        assertEquals("Open,late", text(detail, R.id.detailDescription));
        assertEquals("http://h.example", text(detail, R.id.detailWebsite));
        // The detail map is found by its container id, the same one EntityDetailActivity uses.
        GoogleMap map = ((NewMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.detailMap)).getMap();
        assertEquals(1, map.getMarkers().size());
        // The lone marker gets the recommended icon, as it does on the route map.
        assertEquals(R.drawable.marker_recommended, map.getMarkers().get(0).getIcon().getResourceId());
        assertEquals(10.3, map.getCameraPosition().target.latitude, 1e-9);

        // The route screen is still alive underneath; tapping a marker's info window there starts
        // the detail screen with that place, whose id is f2.
        map().tapInfoWindow(marker("Roadside Dhaba"));
        EntityDetail tapped = (EntityDetail) shadowOf(screen).getNextStartedActivity().getSerializableExtra("entityDetail");
        assertEquals("f2", tapped.getId());
    }

    @Test
    public void placeWithoutDetails() {
        // A place built by hand whose id has no details; only the fields onCreate reads are set,
        // plus coordinates for its map.
        EntityDetail gone = new EntityDetail();
        gone.setId("gone");
        gone.setName("Gone Cafe");
        gone.setLatitude(10.0);
        gone.setLongitude(76.0);
        gone.setDistance("2");
        Intent intent = new Intent(launcher, EntityDetailActivity.class).putExtra("entityDetail", gone).putExtra("poiType", R.id.toggleEat);
        EntityDetailActivity detail = Robolectric.buildActivity(EntityDetailActivity.class, intent).setup().get();
        // Lets the detail fetch finish and fail.
        runTasks();
        assertEquals("Sorry, could not get the place's details. Please try again later.", ShadowToast.getTextOfLatestToast());
        // The name and distance set in onCreate survive the failed fetch.
        assertEquals("Gone Cafe", text(detail, R.id.detailName));
        assertEquals("Distance: 2 KM", text(detail, R.id.detailDistance));
    }
}
