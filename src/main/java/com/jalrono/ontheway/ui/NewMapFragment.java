/*
 * Drives a Google map in two modes: loadMainMap sets up the trip or near-me map, and loadEntityMap
 * shows a single POI marker. In the main mode, the first camera change waits until the static trip
 * state on MapAndListActivity is complete. It then zooms to the user's position or to the route's
 * bounds, and for on-the-way requests the route polyline is drawn first. loadAllMapMarkers copies
 * one category from the DataHolder into entitiesOnMap and draws one marker per entity, recording
 * marker id to entity so that info window taps can become an EntityDetail for the host. The host
 * activity must implement all three listener interfaces declared here.
 */
package com.jalrono.ontheway.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jalrono.ontheway.DataHolder;
import com.jalrono.ontheway.MapAndListActivity;
import com.jalrono.ontheway.RoadTripApplication;
import com.jalrono.ontheway.RoadTripSearchActivity;
import com.jalrono.ontheway.model.Entity;
import com.jalrono.ontheway.model.EntityDetail;
import com.jalrono.ontheway.util.Constants;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewMapFragment extends SherlockMapFragment {


    public interface OnInfoWindowSelectedListener {
        public void OnInfoWindowSelected(EntityDetail eDetail);
    }

    public interface OnMapReadyListener {
        public void OnMapReady(GoogleMap gm);
    }
    
    public interface OnMapClickListener {
        public void OnMapClick();
    }
    
    
    public static final String TAG = "mapFragment";
    /**
     * Negative ids passed to toMarkerOptions for the trip's start and end markers.
     */
    public static final int startMarkerId = -1;
    public static final int stopMarkerId = -2;
    /**
     * Static, so a clearActiveMarkers call on any instance removes markers drawn by any other.
     */
    private static ArrayList<Marker> activeMarkers = new ArrayList<Marker>();
    /**
     * Maps marker id to marker. This class only ever adds entries, one per marker drawn in
     * loadMapMarkers.
     */
    public static Map<String, Marker> MarkersMap = new HashMap<String, Marker>();
    public OnInfoWindowSelectedListener mInfoWindowSelectedListener;
    public OnMapReadyListener mMapReadyListener;
    public OnMapClickListener mMapClickListener;
    private GoogleMap mMap;
    private DataHolder dataHolder;
    /**
     * Set after the first loadMapMarkers call, so zoomToSource runs from there once per instance.
     */
    private Boolean initialZoom=false;
    /**
     * Zoom level used for a single POI and the lower bound zoomToSource raises the camera to.
     */
    private float poiZoomLevel=10.0f;
    /**
     * Duration in milliseconds of the zoom animation in zoomToSource.
     */
    private int zoomAnimateInterval=3000;

    private PolylineOptions polyOptions;
    private Polyline polyline;

    public NewMapFragment() {
        SherlockMapFragment.newInstance();
    }

    public NewMapFragment(GoogleMapOptions options) {
        SherlockMapFragment.newInstance(options);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DataHolder here comes from the Application object rather than from the activity.
        dataHolder = ((RoadTripApplication) getActivity().getApplication()).getDataHolder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = super.onCreateView(inflater, container, savedInstanceState);

        // The ready listener is called only when getMap returns a map. mMapReadyListener is
        // already set because onAttach runs before onCreateView.
        mMap = getMap();

        if (mMap != null) {
            mMapReadyListener.OnMapReady(mMap);
        }

        return root;
    }

    /**
     * Keeps an existing map in preference to the one passed in. It disables rotation, enables the
     * my-location layer and button, and installs the camera, marker and info window listeners. For
     * on-the-way requests the route line is drawn at once.
     */
    public void loadMainMap(final GoogleMap map) {

        if (mMap == null) {
            mMap = map;
        }

        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(false);

        //Show my location button
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        
        // An on-the-way request needs both fromEntity and toEntity, and a near-me request needs
        // myLat and myLng. If a needed value is missing, or the map is gone,
        // RoadTripSearchActivity is started instead of zooming.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition pos) {

                if (mMap != null) {
                	if(!(MapAndListActivity.reqType.equals(Constants.INTENT_EXTRA_REQ_TYPE_OTW))||(MapAndListActivity.fromEntity!=null && MapAndListActivity.toEntity!=null)){
	                	if(!(MapAndListActivity.reqType.equals(Constants.INTENT_EXTRA_REQ_TYPE_NEARME))||(MapAndListActivity.myLat!=null && MapAndListActivity.myLng!=null)){
	                		
	                		// The listener removes itself before zooming, so the zoom's own camera
	                		// movement does not trigger it a second time.
	                		mMap.setOnCameraChangeListener(null);
		                    
		                	if(MapAndListActivity.reqType.equals(Constants.INTENT_EXTRA_REQ_TYPE_NEARME)){
		                        zoomToSource();
		                    }
		                    else{
		                    	zoomAlongTheRoute();
		                    }
	                	}
	                	else{
	                		Intent intent = new Intent(getActivity().getApplicationContext(), RoadTripSearchActivity.class);
		                    startActivity(intent);
	                	}
	                    
	                }
                	else{
    					Intent intent = new Intent(getActivity().getApplicationContext(), RoadTripSearchActivity.class);
	                    startActivity(intent);
    				}
                }
                else{
                    Intent intent = new Intent(getActivity().getApplicationContext(), RoadTripSearchActivity.class);
                    startActivity(intent);
                }
            }
        });
        
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			
			public boolean onMarkerClick(Marker marker) {
								
				FlurryAgent.logEvent("ClickOnPOIMap");
				// Returning false keeps the map's default marker click behavior of centering the
				// marker and opening its info window.
				return false;
			}
		});
        
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                // Marker ids are resolved through allEntitiesMap, which loadMapMarkers fills. A
                // marker with no entry there only logs.
                Entity e = getEntityByMarkerId(marker.getId());
                if (e != null) {
                    EntityDetail eDetail = new EntityDetail();

                    eDetail.setId(e.getId());
                    eDetail.setName(e.getName());
                    eDetail.setLatitude(e.getLatitude());
                    eDetail.setLongitude(e.getLongitude());
                    eDetail.setRecommended(e.isRecommended());

                    // Uses the same #.# formatting as the list, so both screens hand over distance
                    // text such as "3.5".
                    DecimalFormat df = new DecimalFormat("#.#");
                    eDetail.setDistance(df.format(e.getDistance()));

                    mInfoWindowSelectedListener.OnInfoWindowSelected(eDetail);

                } else {
                    Log.i("Map V2", "Unknown Marker Clicked");
                }
            }
        });

        if (MapAndListActivity.reqType.equals(Constants.INTENT_EXTRA_REQ_TYPE_OTW)) {
            plotRoute();
        }

    }
    
    
/**
 * Replaces the current map with the one passed in and shows one POI at poiZoomLevel. The icon
 * comes from getEntityMarker with its last flag true, and a null result sets a null icon, which
 * the map draws as its default marker. Any tap on the map is forwarded to the host through
 * OnMapClickListener.
 */
public void loadEntityMap(GoogleMap map, EntityDetail eDetail,int poiId) {
    
        mMap = map;
        
        mMap.getUiSettings().setRotateGesturesEnabled(false);

        MarkerOptions options = eDetail.toMarkerOptions();         
        Integer poiLogoDrawable = Entity.getEntityMarker(
        		eDetail.isToll(), eDetail.isRecommended(), 
        		eDetail.getName(), poiId, true);

        if (poiLogoDrawable != null) {
            options.icon(BitmapDescriptorFactory.fromResource(poiLogoDrawable));
        } else {
            options.icon(null);
        }

        
        mMap.addMarker(options);

        // moveCamera jumps straight to the POI without animating, unlike zoomToSource.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(eDetail.getLatLng(), poiZoomLevel));
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener(){
			@Override
			public void onMapClick(LatLng point) {
				mMapClickListener.OnMapClick();
		
			}
        });
    }

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mInfoWindowSelectedListener = (OnInfoWindowSelectedListener) activity;
            mMapReadyListener = (OnMapReadyListener) activity;
            mMapClickListener = (OnMapClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement Listeners");
        }
   
       
    }
    

    protected Entity getEntityByMarkerId(String markerId) {
        return dataHolder.allEntitiesMap.get(markerId);
    }

    /**
     * Centers on the user's position for near-me requests, otherwise on the trip's from entity.
     * The camera only ever zooms in: at zoom 8 it animates to 10 over three seconds, while at zoom
     * 12 it stays put. With no map, the search activity is opened, but only if the fragment is
     * still attached to an activity.
     */
    private void zoomToSource() {

        LatLng src;

        if (MapAndListActivity.reqType.equals(Constants.INTENT_EXTRA_REQ_TYPE_NEARME)) {
            src = new LatLng(MapAndListActivity.myLat, MapAndListActivity.myLng);
        } else {
            src = new LatLng(MapAndListActivity.fromEntity.getLatitude(), MapAndListActivity.fromEntity.getLongitude());
        }

        if (mMap == null) {
        	if(this.getActivity()!=null){
        		Intent intent = new Intent(getActivity().getApplicationContext(), RoadTripSearchActivity.class);
                startActivity(intent);
        	}
        	
          
        } else {
            if (mMap.getCameraPosition().zoom < poiZoomLevel) {
            	mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(src, poiZoomLevel),zoomAnimateInterval,null);
            }
        }

    }

    @Override
    public void onDestroy() {
        // Emptying entitiesOnMap means the next map starts with no entities until
        // loadAllMapMarkers fills it again.
        mMap = null;
        dataHolder.entitiesOnMap.clear();
        super.onDestroy();
    }

    private void plotRoute() {

        polyOptions = new PolylineOptions();
        polyOptions.addAll(RoadTripSearchActivity.latLngsToDraw);
        polyOptions.color(Color.GRAY);
        polyOptions.width(4);
        polyline = mMap.addPolyline(polyOptions);


    }

    /**
     * Fits the camera to every route point, with 50 pixels of padding. When there are no route
     * points, it fits just the start and end entities. The start and stop markers are added
     * afterwards and are not kept in activeMarkers.
     */
    private void zoomAlongTheRoute() {

        LatLngBounds.Builder bc = new LatLngBounds.Builder();

        if (RoadTripSearchActivity.latLngsToDraw.size() > 0) {
            for (LatLng item : RoadTripSearchActivity.latLngsToDraw) {
                bc.include(item);
            }
        } else {

            bc.include(new LatLng(
                    MapAndListActivity.fromEntity.getLatitude(),
                    MapAndListActivity.fromEntity.getLongitude()));

            bc.include(new LatLng(
                    MapAndListActivity.toEntity.getLatitude(),
                    MapAndListActivity.toEntity.getLongitude()));
        }

        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 50));

        mMap.addMarker(MapAndListActivity.fromEntity.toMarkerOptions(startMarkerId));
        mMap.addMarker(MapAndListActivity.toEntity.toMarkerOptions(stopMarkerId));


    }

    /**
     * Does nothing before a map exists. An unknown category only logs a warning and leaves the
     * existing markers and entitiesOnMap unchanged.
     */
    public void loadAllMapMarkers(final String poiType) {

        if (mMap != null) {

            if (dataHolder.entitiesMap.containsKey(poiType)) {
                dataHolder.entitiesOnMap.clear();
                dataHolder.entitiesOnMap.addAll(dataHolder.entitiesMap.get(poiType));
                loadMapMarkers();
            } else {
                Log.w(TAG, "No Data For " + poiType);
            }
        }
    }
    
    
    /**
     * The first call zooms to the source once. Earlier markers are removed before new ones are
     * added. Each entity keeps its marker and is stored in allEntitiesMap under the marker id,
     * which the info window handler depends on.
     */
    public void loadMapMarkers() {
    	
    	if(initialZoom==false){
    		zoomToSource();
    		initialZoom=true;
    	}
    	
    	clearActiveMarkers();
        ArrayList<Marker> markers = new ArrayList<Marker>();

        Marker marker;
        for (Entity e : dataHolder.entitiesOnMap) {
            MarkerOptions markerOptions = e.toMarkerOptions(MapAndListActivity.currentPoi);
            marker = mMap.addMarker(markerOptions);
            e.setMarker(marker);
            activeMarkers.add(marker);
            dataHolder.allEntitiesMap.put(marker.getId(), e);
            MarkersMap.put(marker.getId(), marker);
            markers.add(marker);
            
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				
				public boolean onMarkerClick(Marker marker) {
					FlurryAgent.logEvent("ClickOnPOIMap");
					return false;
				}
			});
        }
	
    }
    
   
    
    
    /**
     * Removes every marker and line from the map, including the route polyline and the start and
     * stop markers.
     */
    public void clearMap() {
        if (mMap != null) {
            mMap.clear();
        }

    }

    /**
     * Removes only the markers drawn by loadMapMarkers, leaving the route line and the start and
     * stop markers in place.
     */
    public void clearActiveMarkers() {
        for (Marker m : activeMarkers) {
            m.remove();
        }

        activeMarkers.clear();

    }

    /**
     * Fits the camera to every entity of the category plus the user's position, so the category
     * must have an entry in entitiesMap and myLat and myLng must be set.
     */
    public void setNearMeZoom(String poiType) {

        ArrayList<Entity> allEntitites = new ArrayList<Entity>();
        allEntitites.addAll(dataHolder.entitiesMap.get(poiType));
        LatLngBounds.Builder bc = new LatLngBounds.Builder();

        for (Entity e : allEntitites) {
            LatLng point = new LatLng(e.getLatitude(), e.getLongitude());
            bc.include(point);
        }

        bc.include(new LatLng(MapAndListActivity.myLat, MapAndListActivity.myLng));

        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), -50));

    }
}
