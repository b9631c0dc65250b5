/*
 * The README's start, not a test: opens the app's launcher under Robolectric (the phone's stand-in
 * here) against the stand-in server with its sample data, types -Dfrom and -Dto and taps the
 * on-the-way button (or, with -DnearMe=lat,lng, taps "near me" there), saves a PNG of each screen it
 * reaches under target/ and prints the places listed.
 */
package com.jalrono.ontheway;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.jalrono.ontheway.services.CategoryEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes save draw real pixels into the PNGs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends WithStandInServer {
    private final Application app = RuntimeEnvironment.getApplication();

    @Override
    protected String dataFile() {
        // Uses the sample data in place of the tests' places.json.
        return "stubs/server/sample-places.json";
    }

    @Test
    public void start() throws Exception {
        // Granted before the launcher starts, so the app may read the last-known GPS fix set
        // below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String nearMe = System.getProperty("nearMe");
        // nearMe must be "lat,lng". Without a comma, the [1] index throws
        // ArrayIndexOutOfBoundsException; a non-number throws NumberFormatException.
        if (nearMe != null) {
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(Double.parseDouble(nearMe.split(",")[0]));
            here.setLongitude(Double.parseDouble(nearMe.split(",")[1]));
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        }
        // setup() takes the activity through create, start, resume and visible, so it has a
        // laid-out window that save can draw.
        Activity launcher = Robolectric.buildActivity(RoadTripSearchActivity.class).setup().get();
        if (nearMe == null) {
            ((TextView) launcher.findViewById(R.id.fromField)).setText(System.getProperty("from", "Delhi"));
            ((TextView) launcher.findViewById(R.id.toField)).setText(System.getProperty("to", "Panipat"));
        }
        save(launcher, "1-search");
        launcher.findViewById(nearMe == null ? R.id.otwButton : R.id.nearMeButton).performClick();
        // openNext gives null if the click started nothing. The new screen may also finish at
        // once; either case skips the map, list and detail steps.
        MapAndListActivity screen = (MapAndListActivity) openNext();
        if (screen != null && !screen.isFinishing()) {
            save(screen, "2-map");
            // The markers are read from the map's in-memory list, since the map view itself draws
            // nothing.
            for (Marker m : MapAndListActivity.Exchanger.mSupportMapFragment.getMap().getMarkers())
                System.out.println("Marker: " + m.getTitle() + " " + m.getSnippet());
            for (CategoryEnum category : CategoryEnum.values())
                System.out.println(category.getCategoryVal() + ": " + ((RoadTripApplication) app).getDataHolder().entitiesMap.get(category.getCategoryVal()));
            screen.findViewById(R.id.imageButtonListMode).performClick();
            // Switching to list mode may queue background work, so runTasks drains it before the
            // screenshot.
            runTasks();
            save(screen, "3-list");
            // Taps the first row of the list fragment tagged listFragment; the detail screen this
            // starts is built by openNext.
            shadowOf(((ListFragment) screen.getSupportFragmentManager().findFragmentByTag("listFragment")).getListView()).performItemClick(0);
            save(openNext(), "4-detail");
        }
        System.out.println("Last message: " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs pending work so the click's startActivity is recorded, then builds the activity named
     * in the recorded intent with that intent. It runs the work the new activity queued before
     * returning it. getNextStartedActivity takes the intent off Robolectric's queue, so a later
     * call sees only newer starts.
     */
    private Activity openNext() throws ClassNotFoundException {
        runTasks();
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null)
            return null;
        Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        runTasks();
        return activity;
    }

    /**
     * Draws the decor view into a bitmap of its laid-out size and writes it as a PNG under
     * target/, which must already exist. A zero width or height makes createBitmap throw.
     */
    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/" + name + ".png");
    }
}
