/*
 * Shows one place's details in two passes. onCreate fills the name and distance at once from the
 * place passed in the Intent, then starts a background task that fetches the full details by id;
 * its result fills the remaining text fields on the main thread. The map comes from a
 * NewMapFragment, which is found by the detailMap id or added there on first creation. When that
 * fragment reports its map ready, the place is drawn alone on it with the icon chosen by poiType.
 * A failed fetch leaves the first-pass fields in place and shows a toast.
 */
package com.jalrono.ontheway;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.jalrono.ontheway.model.EntityDetail;
import com.jalrono.ontheway.services.EntityDetailSeeker;
import com.jalrono.ontheway.ui.NewMapFragment;

/**
 * One place's details, with the place alone on a map. Started with the extras "entityDetail" (the
 * place as listed) and "poiType" (the footer toggle that picks its icon).
 */
public class EntityDetailActivity extends FragmentActivity implements NewMapFragment.OnInfoWindowSelectedListener, NewMapFragment.OnMapReadyListener, NewMapFragment.OnMapClickListener {
    private EntityDetail entityDetail;
    /**
     * The id of the footer toggle the place came from, or 0 when the extra is absent; it is handed
     * to the map fragment to pick the marker icon.
     */
    private int poiType;
    private NewMapFragment mapFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entity_detail);
        // The extra must be present, since the lines below call its getters with no null check.
        entityDetail = (EntityDetail) getIntent().getSerializableExtra("entityDetail");
        poiType = getIntent().getIntExtra("poiType", 0);
        show(R.id.detailName, "", entityDetail.getName());
        show(R.id.detailDistance, "Distance: ", entityDetail.getDistance() + " KM");

        mapFragment = (NewMapFragment) getSupportFragmentManager().findFragmentById(R.id.detailMap);
        // After a recreation the fragment manager already holds the fragment, so a new one is
        // added only when none is found.
        if (mapFragment == null) {
            mapFragment = new NewMapFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.detailMap, mapFragment).commit();
        }
        // The fetch runs off the main thread, and its result arrives in onPostExecute, which may
        // replace the name set above with the fetched one.
        new EntityDetailTask().execute(entityDetail.getId());
    }

    /** Shows label and value, or nothing when there is no value. */
    private void show(int viewId, String label, String value) {
        ((TextView) findViewById(viewId)).setText(value == null ? "" : label + value);
    }

    private class EntityDetailTask extends AsyncTask<String, Void, EntityDetail> {
        @Override
        protected EntityDetail doInBackground(String... ids) {
            // A null result is handled in onPostExecute as a failed fetch.
            return new EntityDetailSeeker().find(ids[0]);
        }

        @Override
        protected void onPostExecute(EntityDetail detail) {
            if (detail == null) {
                Toast.makeText(getApplicationContext(),
                        "Sorry, could not get the place's details. Please try again later.",
                        Toast.LENGTH_LONG).show();
                return;
            }
            // show blanks each field whose value is null, label included, so a detail with few
            // fields leaves no dangling labels.
            show(R.id.detailName, "", detail.getName());
            show(R.id.detailAddress, "", detail.getAddress());
            show(R.id.detailCity, "", detail.getCityName());
            show(R.id.detailPhone, "Phone: ", detail.getPhoneNo());
            show(R.id.detailPrice, "Price: ", detail.getPrice());
            show(R.id.detailCuisine, "Cuisine: ", detail.getCuisine());
            show(R.id.detailFamousFor, "Famous for: ", detail.getFamousFor());
            show(R.id.detailDescription, "", detail.getDescription());
            show(R.id.detailWebsite, "", detail.getWebsite());
        }
    }

    @Override
    public void OnMapReady(GoogleMap map) {
        // Draws the place from the Intent rather than the fetched detail, so the marker does not
        // depend on the fetch succeeding.
        mapFragment.loadEntityMap(map, entityDetail, poiType);
    }

    @Override
    public void OnMapClick() {
        /** Nothing Yet **/
    }

    @Override
    public void OnInfoWindowSelected(EntityDetail eDetail) {
        /** The place is already shown **/
    }
}
