/*
 * Adds a trip ID string, with a getter and setter, to the EntityDetail fields.
 */
package com.jalrono.ontheway.model;

public class Favourite extends EntityDetail {
	private String TripID;

	public String getTripID() {
		return TripID;
	}

	public void setTripID(String TripID) {
		this.TripID = TripID;
	}
}
