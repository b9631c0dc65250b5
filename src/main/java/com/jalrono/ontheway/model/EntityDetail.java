/*
 * Holds one place's fields as plain properties, filled through setters and read by the detail
 * screen, which shows them as text. Coordinates are boxed Doubles that stay null until set.
 * getLatLng and toMarkerOptions turn the coordinates into a map position and a titled marker.
 * Latitude, longitude and url have setters but no getters, so they leave the object only through
 * getLatLng or serialization.
 */
package com.jalrono.ontheway.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;

/**
 * A place's details, as the detail screen shows them. It travels to that screen in an Intent
 * extra, so it is Serializable.
 */
public class EntityDetail implements Serializable {
	/**
	 * A fixed version number, so that an instance serialized into an Intent extra reads back into
	 * this class.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * Boxed, so null means not set; getLatLng unboxes both and throws NullPointerException while
	 * either is null.
	 */
	private Double latitude;
	private Double longitude;
	/**
	 * Both flags stay false when the source never sets them.
	 */
	private boolean recommended;
	private boolean toll;
	private String distance;
	private String address;
	private String cityName;
	private String description;
	private String phoneNo;
	private String url;
	private String famousFor;
	private String price;
	private String website;
	private String cuisine;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public boolean isRecommended() {
		return recommended;
	}
	public void setRecommended(boolean recommended) {
		this.recommended = recommended;
	}
	public boolean isToll() {
		return toll;
	}
	public void setToll(boolean toll) {
		this.toll = toll;
	}
	/** The distance as text in km, as the list row shows it. */
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getPhoneNo() {
		return phoneNo;
	}
	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getFamousFor() {
		return famousFor;
	}
	public void setFamousFor(String famousFor) {
		this.famousFor = famousFor;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getWebsite() {
		return website;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	public String getCuisine() {
		return cuisine;
	}
	public void setCuisine(String cuisine) {
		this.cuisine = cuisine;
	}
	/** Latitude and longitude must both be set. */
	public LatLng getLatLng() {
		// Builds a new LatLng on each call from the current coordinates.
		return new LatLng(latitude, longitude);
	}
	/** The place's marker with its name; the caller picks the icon. */
	public MarkerOptions toMarkerOptions() {
		// Carries only the title and position; no snippet is set here.
		return new MarkerOptions().title(name).position(getLatLng());
	}
}
