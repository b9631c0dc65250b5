/*
 * Holds one place found near a route: its name, id, coordinates, distance, category flags and a
 * recommended flag, plus the map Marker built for it. Instances pass between Android components as
 * Parcels that carry only the name, id and coordinates, and they sort by distance through
 * compareTo. toMarkerOptions turns an instance into Google Maps marker options. It picks a pin
 * colour for the route's two end points, or otherwise a drawable from getEntityMarker, which
 * checks the toll and recommended flags before getMarkerByPoiId matches the category toggle id and
 * lowercase name prefixes. The static icon helpers can be called without an instance, and isMarker
 * picks the map-pin drawable or the plain icon.
 */
package com.jalrono.ontheway.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalrono.ontheway.MapAndListActivity;
import com.jalrono.ontheway.R;
import com.jalrono.ontheway.ui.NewMapFragment;

import java.text.DecimalFormat;
import java.util.Locale;

public class Entity implements Parcelable, Comparable<Entity>{
	private static final long serialVersionUID = 1234829611749943552L;
	/**
	 * Rebuilds instances through the Parcel constructor, so only the four parceled fields survive;
	 * flags, distance, city and state come back at their defaults.
	 */
	public static final Parcelable.Creator<Entity> CREATOR
			= new Parcelable.Creator<Entity>() {
		@Override
		public Entity[] newArray(int size) {
			return new Entity[size];
		}

		@Override
		public Entity createFromParcel(Parcel source) {
			return new Entity(source);
		}
	};
	
	/**
	 * Marker last attached with setMarker; it is not written to the Parcel.
	 */
	private Marker marker;
	/**
	 * Kilometres shown in the marker snippet and the only key compareTo uses; not parceled.
	 */
	public double distance;
	public int polyLat;
	public int polyLng;
	private String name;
	private String id;
	/**
	 * Boxed, so an unset position stays null; building the LatLng and parceling both unbox these,
	 * so they must be set first.
	 */
	private Double latitude	= null;
	private Double longitude = null;
	/**
	 * Category flags, all false by default; route results are bucketed into per-category lists by
	 * them, and toll also takes the toll icon ahead of every other rule.
	 */
	private boolean sight = false;
	private boolean shopping = false;
	private boolean fuel = false;
	private boolean eat = false;
	private boolean atm = false;
	private boolean stay = false;
	private boolean liquor = false;
	private boolean pharma = false;
	private boolean toll = false;
	/**
	 * Recommended entries get the recommended drawable unless they are also tolls, and
	 * EntitySeekerAlongTheRoute.sortEntities moves them ahead of the others.
	 */
	private boolean recommended;
	public String cityName;
	public String stateName;
	
	/**
	 * Leaves the coordinates null; callers fill the fields through the setters.
	 */
	public Entity() {
		 
	}
    public String getCityName() {
		return cityName;
	}
	public String getStateName() {
		return stateName;
	}
	public void setStateName(String stateName) {
		this.stateName = stateName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public int getPolyLat() {
		return polyLat;
	}
	public void setPolyLat(int polyLat) {
		this.polyLat = polyLat;
	}
	public int getPolyLng() {
		return polyLng;
	}
	public void setPolyLng(int polyLng) {
		this.polyLng = polyLng;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	@Override
	public String toString() {
		return this.getName();
	}
	/**
	 * Reads in the exact order writeToParcel writes: name, id, latitude, longitude; reordering
	 * either side corrupts the values read.
	 */
	public Entity(Parcel source) {
		name =source.readString();
		id = source.readString();
		latitude = source.readDouble();
		longitude = source.readDouble();
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Any field added here must be read back at the same position in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(id);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}
	/**
	 * Ascending by distance: 2.5 against 4.0 returns -1 and equal values return 0, so a sorted
	 * list puts the nearest place first.
	 */
	@Override
	public int compareTo(Entity another) {
		return (this.getDistance() < another.getDistance()) ? -1 : (this.getDistance() == another.getDistance()) ? 0 : 1; 
	}
	public boolean isSight() {
		return sight;
	}
	public void setSight(boolean sight) {
		this.sight = sight;
	}
	public boolean isShopping() {
		return shopping;
	}
	public void setShopping(boolean shopping) {
		this.shopping = shopping;
	}
	public boolean isFuel() {
		return fuel;
	}
	public void setFuel(boolean fuel) {
		this.fuel = fuel;
	}
	public boolean isEat() {
		return eat;
	}
	public void setEat(boolean eat) {
		this.eat = eat;
	}
	public boolean isAtm() {
		return atm;
	}
	public void setAtm(boolean atm) {
		this.atm = atm;
	}
	public boolean isStay() {
		return stay;
	}
	public void setStay(boolean stay) {
		this.stay = stay;
	}
	public boolean isLiquor() {
		return liquor;
	}
	public void setLiquor(boolean liquor) {
		this.liquor = liquor;
	}
	public boolean isPharma() {
		return pharma;
	}
	public void setPharma(boolean pharma) {
		this.pharma = pharma;
	}
	public boolean isToll() {
		return toll;
	}
	public void setToll(boolean toll) {
		this.toll = toll;
	}
	public boolean isRecommended() {
		return recommended;
	}
	public void setRecommended(boolean recommended) {
		this.recommended = recommended;
	}
	/**
	 * Builds the map marker. NewMapFragment.startMarkerId (the source point) or stopMarkerId (the
	 * destination) picks a coloured pin; any other value is passed on as a category toggle id to
	 * choose the drawable.
	 */
	public MarkerOptions toMarkerOptions(int poiId){
		MarkerOptions entityMarker = new MarkerOptions();
		// The trailing arrow is part of the title text shown in the info window.
		entityMarker.title(this.getName()+"    >");
		// The pattern keeps at most one decimal and drops a zero fraction: 12.34 becomes "12.3 KM"
		// and 3.0 becomes "3 KM".
		DecimalFormat df = new DecimalFormat("#.#");
		entityMarker.snippet(df.format(this.getDistance()) + " KM");
		LatLng entityPosLatLng = new LatLng(this.getLatitude(), this.getLongitude());
		BitmapDescriptor icon= BitmapDescriptorFactory.defaultMarker() ;
		if(poiId == NewMapFragment.startMarkerId) {
			icon= BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN) ;
		} else if(poiId == NewMapFragment.stopMarkerId) {
			// The destination pin replaces the distance snippet with the shared trip total when
			// one has been set.
			if(MapAndListActivity.totalDistance != null) {
				entityMarker.snippet(MapAndListActivity.totalDistance);
			}
			icon= BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED) ;
		} else {
			// For an entity that is neither toll nor recommended, an id that getMarkerByPoiId does
			// not know yields null, and the icon is then set to null.
			Integer iconId = getEntityMarker(this.isToll(),this.isRecommended(),this.getName(),poiId,true);
			if(iconId != null) {
				icon = BitmapDescriptorFactory.fromResource(iconId); 
			} else {
				icon = null;
			}

		}
		entityMarker.icon(icon);
		entityMarker.position(entityPosLatLng);
		return entityMarker;
	}
	
	/**
	 * Picks a drawable with fixed precedence: toll wins, then recommended, then the category and
	 * name rules. A recommended toll entity therefore gets the toll icon. The toll icon has a
	 * single variant, so isMarker matters only on the other two paths.
	 */
	public static Integer getEntityMarker(boolean isToll,boolean isRecommended,String entityName,int poiId,boolean isMarker) {
		Integer ret = null;
		if(isToll)
			ret = Integer.valueOf(R.drawable.toll_icon);
		else if(isRecommended) 
			ret = Integer.valueOf(isMarker ? R.drawable.marker_recommended : R.drawable.recommended);
		else
			ret = getMarkerByPoiId(entityName,poiId,isMarker);
		return ret;
	}
	
	/**
	 * Tests the lowercased name only within the branch for poiId, and the first matching test
	 * wins, so reordering the tests changes which drawable a name gets. Fuel, eat and ATM fall
	 * back to a category default drawable, the other five categories ignore the name, and an
	 * unknown id returns null.
	 */
	public static Integer getMarkerByPoiId(String entityName,int poiId,boolean isMarker) {
		Integer ret = null;
		// A null name becomes empty, which matches no prefix and so lands on the category default.
		if(entityName == null) entityName = "";
		// Locale.ENGLISH keeps the lowercasing independent of the device locale, so the ASCII
		// prefixes still match where the default rules would map letters differently.
		entityName = entityName.toLowerCase(Locale.ENGLISH);
		
		switch (poiId) {
		case R.id.togglePetrol:
			if(entityName.startsWith("hp")){
				ret = Integer.valueOf(isMarker ? R.drawable.marker_hindustan_petroleum : R.drawable.hp);
			} else if(entityName.startsWith("indian oil")) {
				ret = Integer.valueOf(isMarker ? R.drawable.marker_indian_oil : R.drawable.indian_oil);
			} else if(entityName.startsWith("bharat petroleum") || entityName.startsWith("bp")) {
				ret = Integer.valueOf(isMarker ? R.drawable.marker_bharat_petroleum : R.drawable.bharat_petroleum);
			} else {
				ret = Integer.valueOf(isMarker ? R.drawable.ic_button_map_fuel : R.drawable.ic_default_petrol);
			}
			break;

		case R.id.toggleEat:
			if(entityName.startsWith("mcdonald")){
				ret = Integer.valueOf(isMarker ? R.drawable.marker_mc_donalds : R.drawable.mcdonalds);
			} else if(entityName.startsWith("domino")) {
				ret = Integer.valueOf(isMarker ? R.drawable.marker_dominos : R.drawable.dominos);
			} else if(entityName.startsWith("pizza hut")) {
				ret = Integer.valueOf(isMarker ? R.drawable.marker_pizza_hut : R.drawable.pizzahut);
			} else if(entityName.startsWith("haldiram")) {
				ret = Integer.valueOf(isMarker ? R.drawable.marker_haldiram : R.drawable.haldiram);
			} else if(entityName.startsWith("kfc")) {
				ret = Integer.valueOf(isMarker ? R.drawable.marker_kfc : R.drawable.kfc);
			} else if(entityName.startsWith("ccd") || entityName.startsWith("cafe coffee day")) {
				ret = Integer.valueOf(isMarker ? R.drawable.marker_ccd : R.drawable.ccd);
			} else if(entityName.startsWith("bikanervala")) {
				ret = Integer.valueOf(isMarker ? R.drawable.marker_bikanerwala : R.drawable.bikanervala);
			} else if(entityName.startsWith("baskin")) {
				ret = Integer.valueOf(isMarker ? R.drawable.marker_baskin_robbins : R.drawable.baskin_robbins);
			} else if(entityName.startsWith("sagar ratna")) {
				ret = Integer.valueOf(isMarker ? R.drawable.marker_sagar_ratna : R.drawable.sagarratna);
			} else if(entityName.startsWith("barista")) {
				ret = Integer.valueOf(isMarker ? R.drawable.marker_barista : R.drawable.barista);
			}  else if(entityName.startsWith("subway")) {
				ret = Integer.valueOf(isMarker ? R.drawable.marker_subway : R.drawable.subway);
			} else if(entityName.startsWith("costa coffee")) {
				ret = Integer.valueOf(isMarker ? R.drawable.marker_costa_coffee : R.drawable.costa_cofee);
			} else if(entityName.contains("dhaba")){
				ret = Integer.valueOf(isMarker ? R.drawable.marker_dhaba : R.drawable.ic_default_dhaba);
			} else {
				ret = Integer.valueOf(isMarker ? R.drawable.ic_button_map_eat : R.drawable.ic_default_eat);
			}
			break;

		case R.id.toggleATM:
			if(entityName.startsWith("citi")){
				ret = Integer.valueOf(isMarker ? R.drawable.marker_citibank : R.drawable.citi);
			} else if(entityName.startsWith("hdfc")) {
				ret = Integer.valueOf(isMarker ? R.drawable.marker_hdfc : R.drawable.hdfc);
			} else if(entityName.startsWith("icici")) {
				ret = Integer.valueOf(isMarker ? R.drawable.marker_icici : R.drawable.icici);
			} else if(entityName.startsWith("state bank")) {
				ret = Integer.valueOf(isMarker ? R.drawable.marker_state_bank : R.drawable.sbi);
			} else if(entityName.startsWith("axis")) {
				ret = Integer.valueOf(isMarker ? R.drawable.marker_axisbank : R.drawable.axis);
			} else {
				ret = Integer.valueOf(isMarker ? R.drawable.ic_button_map_atm : R.drawable.ic_default_atm);
			}
			break;

		case R.id.toggleDaaru:
			ret = Integer.valueOf(isMarker ? R.drawable.ic_button_map_drink : R.drawable.ic_default_liquor);
			break;
		case R.id.toggleAttraction:
			ret = Integer.valueOf(isMarker ? R.drawable.ic_button_map_see : R.drawable.ic_default_attractions);
			break;
		case R.id.toggleHotel:
			ret = Integer.valueOf(isMarker ? R.drawable.ic_button_map_stay : R.drawable.ic_default_hotel);
			break;
		case R.id.toggleShopping:
			ret = Integer.valueOf(isMarker ? R.drawable.ic_button_map_shopping : R.drawable.ic_radio_shop);
			break;
		case R.id.toggleMedical:
			ret = Integer.valueOf(isMarker ? R.drawable.ic_button_map_pharma : R.drawable.ic_default_pharma);
			break;
		default:
			ret = null;
		}
		return ret;
	}
	public Marker getMarker() {
		return marker;
	}
	public void setMarker(Marker marker) {
		this.marker = marker;
	}
	
}
