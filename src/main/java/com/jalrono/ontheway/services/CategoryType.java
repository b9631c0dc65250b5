/*
 * String constants for the place category names, the messages shown when a category has no
 * results, and comma-joined category lists.
 */
package com.jalrono.ontheway.services;

public class CategoryType {
	public static final String EAT = "Food";
	public static final String FUEL_PUMPS = "Petrol Pump";
	public static final String ATM = "ATM";
	public static final String STAY = "Accommodation";
	public static final String LIQUOR = "Liquor Shop";
	public static final String SIGHTS = "Places To Visit";
	public static final String SHOPPING = "Shopping";
	public static final String PHARMACIES = "Medical Shop / Pharmacy / Dispensary"; 
	public static final String NO_EATERIES = "No Places To Eat Found";
	public static final String NO_ATM = "No ATMs Found";
	public static final String NO_LIQUOR = "No Liquor Shops Found";
	public static final String NO_PETROL_PUMP = "No Petrol Pumps Found";
	public static final String NO_PHARMACIES = "No Pharmacies Found";
	public static final String NO_ATTRACTION = "No Attractions Found";
	public static final String NO_STAY = "No Accommodation Found";
	public static final String NO_SHOPPING = "No Places To Shop Found";
	public static final String TOLL = "Toll Location";
	/**
	 * Eight names joined by commas with no spaces after them. The pharmacy name has spaces and
	 * slashes but no comma, so splitting on "," gives eight entries; ALL_OTW appends the toll
	 * name, giving nine.
	 */
	public static final String ALL_NEARME = "Places To Visit,Shopping,Petrol Pump,Food,ATM,Accommodation,Liquor Shop,Medical Shop / Pharmacy / Dispensary";
	public static final String ALL_OTW = ALL_NEARME + "," + TOLL;
}
