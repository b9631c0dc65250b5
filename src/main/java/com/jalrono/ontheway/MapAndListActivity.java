/*
 * Shows points of interest either along a route or near a given spot, switching between a map
 * fragment and a list fragment that share one container under a custom action bar with a search
 * box. onCreate reads the intent to choose the request type, adds both fragments hidden, shows the
 * map, then starts one of two background tasks that fill the application's shared DataHolder. Each
 * task's onPostExecute pushes the checked footer category into the map markers and the list. The
 * footer radio group picks the category, and typing in the search box filters that category by
 * name into dataHolder.entitiesOnMap before the map and list redraw. Much state sits in static
 * fields (search box, current category id, the map fragment in Exchanger) so fragments and tasks
 * can reach it, and every onCreateOptionsMenu call rebinds the static views.
 */
package com.jalrono.ontheway;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.Polyline;
import com.jalrono.ontheway.model.Entity;
import com.jalrono.ontheway.model.EntityDetail;
import com.jalrono.ontheway.services.CategoryType;
import com.jalrono.ontheway.services.EntitySeekerAlongTheRoute;
import com.jalrono.ontheway.services.NearMeEntitySeeker;
import com.jalrono.ontheway.ui.EntityListFragment;
import com.jalrono.ontheway.ui.NewMapFragment;
import com.jalrono.ontheway.util.Constants;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Both a list row selection and a map info-window selection end in showEntityDetail, and the
 * map-ready callback is handed back to the map fragment.
 */
public class MapAndListActivity extends FragmentActivity implements EntityListFragment.OnEntitySelectedListener, NewMapFragment.OnInfoWindowSelectedListener, NewMapFragment.OnMapReadyListener, NewMapFragment.OnMapClickListener  {
    private Context mCtx = this;
    /**
     * Rebound to a freshly inflated EditText on every onCreateOptionsMenu call, and null until the
     * first call.
     */
    public static EditText searchBox;
    /**
     * Screen density, set in setFooterDynamicWidth.
     */
    public static float scale;
    /**
     * Set only for near-me requests, and 0 when the intent extra is absent.
     */
    public static Double myLat, myLng;
    /**
     * reqType comes from the intent and decides which search task onCreate starts.
     */
    public static String totalDistance, reqType;
    public static Entity fromEntity, toEntity;
    private PerformNamedEntitySearchTask entityTask;
    private PerformNearMeSearchTask nearmeTask;
    /**
     * Holds a footer RadioButton id, not a category string; getRadioButtonCategory converts it.
     */
    public static int currentPoi;
    private static final String TAG = "MapAndListActivity";
    private static ProgressBar loaderImg;
    /**
     * Either 0 or 1; it keeps the Search_Inside event from being logged again until
     * beforeTextChanged resets it.
     */
    private int searchFlag = 0;
    private static ImageButton backButton;
    private GoogleMap mMap;
    private Polyline polyline;
    public static final String FIRST_CATEGORY = "Food";
    private GoogleMapOptions mapOptions;
    private static HorizontalScrollView footerScrollView;
    private EntityListFragment entityListFragment;
    /**
     * Last filter text typed. It is reset to "" whenever a category loads or changes, and restored
     * into the rebuilt search box when the view toggles.
     */
    public static String searchText = null;
    private EntitySeekerAlongTheRoute entitySeekerAlongTheRoute;
    private NearMeEntitySeeker nearMeEntitySeeker;
    /**
     * Decides which custom action-bar layout onCreateOptionsMenu inflates.
     */
    public static appViews currentView;
    private DataHolder dataHolder;
    /**
     * The fragment currently shown; the next showFragment hides it before showing the new one.
     */
    private Fragment mVisible = null;

    /**
     * Holds the map fragment statically so code outside this activity can reach it; setupFragments
     * replaces it on each onCreate.
     */
    public static class Exchanger {
        public static NewMapFragment mSupportMapFragment;
    }

    public enum appViews {
        MAP,
        LIST}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the route segments that onSaveInstanceState stored under "GOOGLE_DIR". On a
        // JSONException the previous array is kept; the two log lines print the segment count
        // before and after.
        if (savedInstanceState != null) {
            try {
                Log.i(TAG, RoadTripSearchActivity.googleDirectionSegments.length() + " <<<");
                String dir = savedInstanceState.getString("GOOGLE_DIR");
                if (dir != null)
                    RoadTripSearchActivity.googleDirectionSegments = new JSONArray(dir);
                Log.i(TAG, RoadTripSearchActivity.googleDirectionSegments.length() + " %%%");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setContentView(R.layout.maplistfragment);
        FlurryAgent.logEvent("Map_View");
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);

        // Must run before the reqType check below and before any listener reads dataHolder.
        getIntentData();

        // Set before the menu is first built so the map action-bar layout is inflated.
        currentView = appViews.MAP;
        setupFragments();

        /* We're now ready to set the dynamic width of the bottom footer buttons */
        setFooterDynamicWidth();

        RadioGroup poiType = (RadioGroup) findViewById(R.id.poiType);
        // Markers and list reload only when the chosen category has already been fetched.
        // refreshMapView runs either way, clearing the search text and rebuilding the menu so the
        // hint matches the new category.
        poiType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, final int checkedId) {
                currentPoi = checkedId;
                if (dataHolder.entitiesMap.containsKey(getRadioButtonCategory(checkedId))) {
                    Exchanger.mSupportMapFragment.loadAllMapMarkers(getRadioButtonCategory(checkedId));
                    entityListFragment.refreshList(getRadioButtonCategory(checkedId));
                }
                refreshMapView();
                // Flurry LOG
                Map<String, String> flurryParam = new HashMap<String, String>();
                flurryParam.put("category", getRadioButtonCategory(checkedId));
                FlurryAgent.logEvent("Footer_Click", flurryParam);
            }
        });
        // Seeds currentPoi from the button checked in the layout, so the first task returns that
        // category.
        currentPoi = poiType.getCheckedRadioButtonId();
        // Shown without a back-stack entry, so Back from the first view leaves the activity.
        showFragment(Exchanger.mSupportMapFragment, false);

        // A route request runs the route search; any other value, near-me included, runs the
        // near-me search.
        if (reqType.equals(Constants.INTENT_EXTRA_REQ_TYPE_OTW))
            getFirstCategoryData();
        else
            getNearMeData();
    }

    private void getNearMeData() {
        nearmeTask = new PerformNearMeSearchTask();
        nearmeTask.execute(myLat, myLng);
    }

    /**
     * Each button gets widthPx / 4.5, so about four and a half of the eight fit on screen and the
     * row scrolls; e.g. 1080 px wide gives 240 px per button and 1920 px for the row.
     */
    private void setFooterDynamicWidth() {
        footerScrollView = (HorizontalScrollView) findViewById(R.id.footerScrollView);
        scale = footerScrollView.getContext().getResources().getDisplayMetrics().density;
        Log.i("Footer Width", String.valueOf(scale));
        int widthPx = footerScrollView.getContext().getResources().getDisplayMetrics().widthPixels;
        Log.i("Footer Width", String.valueOf(widthPx));
        Log.i("Footer Width", String.valueOf(footerScrollView.getWidth()));
        int widthButton = (int) (widthPx / 4.5f);
        RadioButton radios = (RadioButton) findViewById(R.id.toggleATM);
        radios.setWidth(widthButton);
        radios = (RadioButton) findViewById(R.id.toggleAttraction);
        radios.setWidth(widthButton);
        radios = (RadioButton) findViewById(R.id.toggleDaaru);
        radios.setWidth(widthButton);
        radios = (RadioButton) findViewById(R.id.toggleEat);
        radios.setWidth(widthButton);
        radios = (RadioButton) findViewById(R.id.toggleHotel);
        radios.setWidth(widthButton);
        radios = (RadioButton) findViewById(R.id.toggleMedical);
        radios.setWidth(widthButton);
        radios = (RadioButton) findViewById(R.id.toggleShopping);
        radios.setWidth(widthButton);
        radios = (RadioButton) findViewById(R.id.togglePetrol);
        radios.setWidth(widthButton);

        footerScrollView.invalidate();
    }

    /**
     * The route seeker searches all route categories in one pass, and the category shown
     * afterwards comes from currentPoi rather than the argument given here.
     */
    private void getFirstCategoryData() {
        entityTask = new PerformNamedEntitySearchTask();
        entityTask.execute(FIRST_CATEGORY);
    }

    /**
     * Clears the filter, puts the category hint back, rebuilds the action bar and hides the
     * loader. The catch covers the case where the menu has not been created yet and loaderImg or
     * searchBox is still null.
     */
    private void refreshMapView() {
        searchText = "";
        updateSearchBarText(false);
        supportInvalidateOptionsMenu();
        try {
            loaderImg.setVisibility(View.INVISIBLE);
            searchBox.setVisibility(View.VISIBLE);
        } catch (NullPointerException ex) {
            Log.e(TAG, "Delayed OptionsMenu Load:\n" + ex.getStackTrace());
        }
    }

    /**
     * Maps a footer RadioButton id to its CategoryType key in dataHolder.entitiesMap; any other id
     * gives "".
     */
    public static String getRadioButtonCategory(int id) {
        String category = "";
        switch (id) {
            case R.id.toggleEat:
                category = CategoryType.EAT;
                break;
            case R.id.togglePetrol:
                category = CategoryType.FUEL_PUMPS;
                break;
            case R.id.toggleATM:
                category = CategoryType.ATM;
                break;
            case R.id.toggleDaaru:
                category = CategoryType.LIQUOR;
                break;
            case R.id.toggleAttraction:
                category = CategoryType.SIGHTS;
                break;
            case R.id.toggleHotel:
                category = CategoryType.STAY;
                break;
            case R.id.toggleShopping:
                category = CategoryType.SHOPPING;
                break;
            case R.id.toggleMedical:
                category = CategoryType.PHARMACIES;
                break;
        }
        return category;
    }

    /**
     * With retainSearchText true and non-empty searchText, the typed text is put back so a menu
     * rebuild does not lose it. Otherwise only the hint is set from currentPoi, and an unknown id
     * leaves the hint unchanged.
     */
    private void updateSearchBarText(boolean retainSearchText) {
        if(searchBox != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                searchBox.setBackgroundColor(Color.WHITE);
                searchBox.setTextColor(Color.BLACK);
            }
            // refreshMapView passes false after clearing searchText, so a category change always
            // shows the hint.
            if (searchText != null && searchText.length() > 0 && retainSearchText)
                searchBox.setText(searchText);
            else
                switch (currentPoi) {
                    case R.id.toggleEat:
                        searchBox.setHint("Search Eateries");
                        break;
                    case R.id.togglePetrol:
                        searchBox.setHint("Search Petrol Pumps");
                        break;
                    case R.id.toggleATM:
                        searchBox.setHint("Search ATMs");
                        break;
                    case R.id.toggleDaaru:
                        searchBox.setHint("Search Liquor Shops");
                        break;
                    case R.id.toggleAttraction:
                        searchBox.setHint("Search Attractions");
                        break;
                    case R.id.toggleHotel:
                        searchBox.setHint("Search Accomodation");
                        break;
                    case R.id.toggleShopping:
                        searchBox.setHint("Search Markets");
                        break;
                    case R.id.toggleMedical:
                        searchBox.setHint("Search Pharmacies");
                        break;
                    default:
                        break;
                }
        }
    }

    /**
     * A route request reads the from/to entities and the route seeker, and a near-me request reads
     * the coordinates and the near-me seeker. Any other value leaves both seekers null. The
     * DataHolder comes from the application in every case.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        reqType = intent.getStringExtra(Constants.INTENT_EXTRA_REQ_TYPE);
        if (reqType.equals(Constants.INTENT_EXTRA_REQ_TYPE_OTW)) {
            fromEntity = (Entity) intent.getParcelableExtra("fromEntity");
            toEntity = (Entity) intent.getParcelableExtra("toEntity");
            entitySeekerAlongTheRoute = ((RoadTripApplication) getApplication())
                    .getEntitySeekerAlongTheRoute();
        } else if (reqType.equals(Constants.INTENT_EXTRA_REQ_TYPE_NEARME)) {
            myLat = intent.getDoubleExtra(Constants.INTENT_EXTRA_MYLAT, 0);
            myLng = intent.getDoubleExtra(Constants.INTENT_EXTRA_MYLNG, 0);
            nearMeEntitySeeker = ((RoadTripApplication) getApplication()).getNearMeEntitySeeker();
        }
        dataHolder = ((RoadTripApplication) getApplication()).getDataHolder();
    }

    /**
     * Fragments the manager restored by tag are reused and the rest are created. Both are added to
     * the same container and hidden, so showFragment only toggles visibility and never recreates
     * them. The map is configured in code with compass, rotate and tilt turned off.
     */
    private void setupFragments() {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Configuring the GoogleMap Not Using XML//
        mapOptions = new GoogleMapOptions();
        mapOptions.mapType(GoogleMap.MAP_TYPE_NORMAL)
                .compassEnabled(false)
                .rotateGesturesEnabled(false)
                .tiltGesturesEnabled(false);

        Exchanger.mSupportMapFragment = (NewMapFragment)getSupportFragmentManager().findFragmentByTag("mapFragment");
        if (Exchanger.mSupportMapFragment == null) {
            Exchanger.mSupportMapFragment = new NewMapFragment(mapOptions);
            ft.add(R.id.fragment_container, Exchanger.mSupportMapFragment, "mapFragment");
        }
        ft.hide(Exchanger.mSupportMapFragment);
        entityListFragment = (EntityListFragment)getSupportFragmentManager().findFragmentByTag("listFragment");
        if (entityListFragment == null) {
            entityListFragment = new EntityListFragment();
            ft.add(R.id.fragment_container, entityListFragment, "listFragment");
        }
        ft.hide(entityListFragment);
        ft.commit();
    }

    /**
     * Hides the previously visible fragment and shows the new one with a fade; null input does
     * nothing. With addToBackStack, Back pops this transaction, and onBackPressed then calls
     * switchView to bring currentView and mVisible back in line.
     */
    private void showFragment(Fragment fragmentIn, boolean addToBackStack) {
        Log.i("MAP V2", "TOGGLE");
        if (fragmentIn != null) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            if (mVisible != null)
                ft.hide(mVisible);
            ft.show(fragmentIn);
            if (addToBackStack)
                ft.addToBackStack(null);
            ft.commit();
            mVisible = fragmentIn;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each view inflates its own action-bar layout and rebinds the static searchBox, loaderImg
        // and backButton; a new TextWatcher is attached to each fresh box at the end.
        if(currentView.equals(appViews.MAP)) {
            View customNav = (LayoutInflater.from(this)).inflate(R.layout.menu_main_map_view, null);
            searchBox = (EditText) customNav.findViewById(R.id.editSearchBar);
            loaderImg = (ProgressBar) customNav.findViewById(R.id.dataloader);
            backButton =  (ImageButton)customNav.findViewById(R.id.back_button);
            // Runs before the TextWatcher is attached below, so putting the saved text back does
            // not filter again.
            updateSearchBarText(true);
            getActionBar().setCustomView(customNav);
            getActionBar().setDisplayShowCustomEnabled(true);
            showSearchBar();
            // Switches to the list with a back-stack entry, then rebuilds the menu so the list
            // layout is inflated.
            ImageButton listView = (ImageButton) findViewById(R.id.imageButtonListMode);
            listView.setOnClickListener(new ImageButton.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent("List_View");
                    EntityListFragment.entitiyListAdapter.notifyDataSetChanged();
                    showFragment(entityListFragment, true);
                    currentView = appViews.LIST;
                    ((FragmentActivity)v.getContext()).supportInvalidateOptionsMenu();
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity)v.getContext()).finish();
                }
            });
        } else {
            // List-view layout; its map button below mirrors the list button above, switching back
            // to the map.
            View customNav = (LayoutInflater.from(this)).inflate(R.layout.menu_main_list_view, null);
            searchBox = (EditText) customNav.findViewById(R.id.editSearchBar);
            backButton =  (ImageButton)customNav.findViewById(R.id.back_button);
            loaderImg = (ProgressBar) customNav.findViewById(R.id.dataloader);
            updateSearchBarText(true);
            getActionBar().setCustomView(customNav);
            getActionBar().setDisplayShowCustomEnabled(true);
            showSearchBar();
            ImageButton mapView = (ImageButton) findViewById(R.id.imageButtonMapMode);
            mapView.setOnClickListener(new ImageButton.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent("Map_View");
                    EntityListFragment.entitiyListAdapter.notifyDataSetChanged();
                    showFragment(Exchanger.mSupportMapFragment, true);
                    currentView = appViews.MAP;
                    ((FragmentActivity)v.getContext()).supportInvalidateOptionsMenu();
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity)v.getContext()).finish();
                }
            });
        }
        /** On typing in the search box input filters the pois on the map **/
        searchBox.addTextChangedListener(new TextWatcher() {
            // Copies the category's full list into entitiesOnMap, then removes every entity whose
            // lower-cased name lacks the lower-cased query; an empty query keeps them all.
            // Removing in place needs i-- and size--: for [A,B,C] with B failing at i=1, B is
            // removed, i becomes 0 and size 2, and the loop then checks C at index 1.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fetches the relevant POIs based on the Search String in the list and the map
                if (dataHolder.entitiesMap.containsKey(getRadioButtonCategory(currentPoi))) {
                    dataHolder.entitiesOnMap.clear();
                    dataHolder.entitiesOnMap.addAll(dataHolder.entitiesMap.get(getRadioButtonCategory(currentPoi)));
                    int size = dataHolder.entitiesOnMap.size();
                    for (int i = 0; i < size; i++) {
                        Entity f = dataHolder.entitiesOnMap.get(i);
                        if (!f.getName().toLowerCase(Locale.getDefault()).contains(s.toString().toLowerCase(Locale.getDefault()))) {
                            dataHolder.entitiesOnMap.remove(i);
                            i--;
                            size--;
                        }
                    }
                    searchText = s.toString();
                    // The map redraws from entitiesOnMap, while the list filters itself separately
                    // with the same string.
                    Exchanger.mSupportMapFragment.loadMapMarkers();
                    if (dataHolder.entitiesMap.containsKey(getRadioButtonCategory(currentPoi)))
                        entityListFragment.filterList(getRadioButtonCategory(currentPoi), s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                /** Flurry Event for Search Inside **/
                if (s.length() > after) {
                    if (searchFlag == 0) {
                        searchFlag = 1;
                        Map<String, String> flurryParam = new HashMap<String, String>();
                        flurryParam.put("category", getRadioButtonCategory(currentPoi));
                        FlurryAgent.logEvent("Search_Inside", flurryParam);
                    }
                } else {
                    searchFlag = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return true;
    }

    /**
     * Before Honeycomb, pausing switches back to the map and rebuilds the menu.
     */
    @Override
    protected void onPause() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            showFragment(Exchanger.mSupportMapFragment, true);
            currentView = appViews.MAP;
            supportInvalidateOptionsMenu();
        }
        super.onPause();
    }

    /**
     * Hides the loader and shows the search box once an existing task is no longer RUNNING. If
     * neither task exists, nothing changes.
     */
    public void showSearchBar() {
        if ((entityTask != null && !entityTask.getStatus().equals(AsyncTask.Status.RUNNING)) ||
                (nearmeTask != null && !nearmeTask.getStatus().equals(AsyncTask.Status.RUNNING))) {
            loaderImg.setVisibility(View.INVISIBLE);
            searchBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The ic_map and ic_list action items do the same as the map and list image buttons, both
     * adding a back-stack entry.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.ic_map:
                showFragment(Exchanger.mSupportMapFragment, true);
                currentView = appViews.MAP;
                supportInvalidateOptionsMenu();
                break;
            case R.id.ic_list:
                EntityListFragment.entitiyListAdapter.notifyDataSetChanged();
                showFragment(entityListFragment, true);
                currentView = appViews.LIST;
                supportInvalidateOptionsMenu();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "Back Pressed");
        // super runs first so the fragment pop (or the finish) happens before switchView flips
        // currentView and mVisible to match.
        super.onBackPressed();
        switchView();
    }

    private void switchView() {
        // Toggles between the two views; any value other than LIST becomes LIST. mVisible follows,
        // so the next showFragment hides the fragment that the pop brought back.
        currentView = currentView.equals(appViews.LIST) ? appViews.MAP : appViews.LIST;
        mVisible = currentView.equals(appViews.MAP) ? Exchanger.mSupportMapFragment : entityListFragment;
        supportInvalidateOptionsMenu();
    }

    /**
     * The detail activity receives the entity detail and the checked footer button id.
     */
    private void showEntityDetail(EntityDetail eDetail) {
        Intent intent = new Intent(this, EntityDetailActivity.class);
        intent.putExtra("entityDetail", eDetail);
        intent.putExtra("poiType", currentPoi);
        startActivity(intent);
    }

    @Override
    public void onEntitySelected(EntityDetail ed) {
        showEntityDetail(ed);
    }

    @Override
    public void OnInfoWindowSelected(EntityDetail ed) {
        showEntityDetail(ed);
    }

    @Override
    public void OnMapReady(GoogleMap mMap) {
        Exchanger.mSupportMapFragment.loadMainMap(mMap);
    }

    @Override
    public void OnMapClick() {
        /** Nothing Yet **/
    }
    
    /**
     * Runs the route seeker over the route polylines for every category, then returns the category
     * of the checked footer button, read on the worker thread.
     */
    public class PerformNamedEntitySearchTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... cat) {
            entitySeekerAlongTheRoute.findNamedEntitiesFromPolylinesByCategory(CategoryType.ALL_OTW);
            return getRadioButtonCategory(currentPoi);
        }

        @Override
        protected void onPostExecute(String poiType) {
            // A null result, an empty entitiesMap or cancellation counts as failure: a toast is
            // shown and the activity finishes.
            if (poiType == null || dataHolder.entitiesMap.size() <= 0 || isCancelled()) {
                Toast.makeText(getApplicationContext(),
                        "Sorry, could not get route details. Please try again later.",
                        Toast.LENGTH_LONG).show();
                finish();
            } else {
                Exchanger.mSupportMapFragment.loadAllMapMarkers(poiType);
                searchText = "";
                refreshMapView();
                entityListFragment.refreshList(poiType);
            }
        }
    }

    /**
     * params[0] is the latitude and params[1] the longitude, in the order getNearMeData passes
     * them.
     */
    public class PerformNearMeSearchTask extends AsyncTask<Double, Void, String> {
        @Override
        protected String doInBackground(Double... params) {
            nearMeEntitySeeker.findNearbyEntities(params[0], params[1]);
            return getRadioButtonCategory(currentPoi);
        }

        @Override
        protected void onPostExecute(String poiType) {
            // Unlike the route task, a failure here keeps the activity open after the toast.
            if (poiType == null || dataHolder.entitiesMap.size() <= 0 || isCancelled()) {
                Toast.makeText(getApplicationContext(),
                        "Sorry, could not get nearby places. Please try again later.",
                        Toast.LENGTH_LONG).show();
                Log.e(TAG, "Sorry, could not get nearby places. Please try again later.");
            } else {
                // Success clears old markers first, then loads the category and zooms the map to
                // it.
                Exchanger.mSupportMapFragment.clearMap();
                Exchanger.mSupportMapFragment.loadAllMapMarkers(poiType);
                Exchanger.mSupportMapFragment.setNearMeZoom(poiType);
                searchText = "";
                refreshMapView();
                entityListFragment.refreshList(poiType);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports app activation to the Facebook SDK on every resume.
        AppEventsLogger.activateApp(getBaseContext(), "YOUR_FACEBOOK_APP_ID");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts a Flurry session that onStop ends. The continue-session timeout lets a short stop
        // and restart count as the same session.
        FlurryAgent.setContinueSessionMillis(Config.FLURRY_SESSION_TIMEOUT.intValue());
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the route segments as a JSON string, which onCreate parses back.
        if (RoadTripSearchActivity.googleDirectionSegments != null)
            outState.putString("GOOGLE_DIR", RoadTripSearchActivity.googleDirectionSegments.toString());
        super.onSaveInstanceState(outState);
    }

    /**
     * Gives access to the shared holder, which onDestroy sets to null.
     */
    public DataHolder getDataHolder() {
        return dataHolder;
    }

    public void setDataHolder(DataHolder dataHolder) {
        this.dataHolder = dataHolder;
    }

    @Override
    protected void onDestroy() {
        // Cancels any running task with interrupt, drops the holder and clears the static markers
        // map and list adapter. Any exception is caught so super.onDestroy still runs.
        try {
            if (entityTask != null)
                entityTask.cancel(true);
            if (nearmeTask != null)
                nearmeTask.cancel(true);
            dataHolder = null;
            Exchanger.mSupportMapFragment.clearMap();
            NewMapFragment.MarkersMap.clear();
            EntityListFragment.entitiyListAdapter.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }
}
