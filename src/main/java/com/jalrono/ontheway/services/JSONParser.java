/*
 * Turns JSON text from the content service into Entity lists and one EntityDetail. The list
 * parsers walk an array and hand each element, or for route results its bo string, to
 * getEntityObj. getEntityObj fills the name, category flags, position, distance, city, id and
 * recommended flag, and the route parsers then add plat and plong. getEntityObj picks the id
 * format from the static MapAndListActivity.reqType, which must be set first.
 * parseEntityDetailResponse reads the first entity only and cleans its description with parseHtml.
 */
package com.jalrono.ontheway.services;

import android.util.Log;

import com.jalrono.ontheway.MapAndListActivity;
import com.jalrono.ontheway.model.Entity;
import com.jalrono.ontheway.model.EntityDetail;
import com.jalrono.ontheway.util.Constants;
import com.jalrono.ontheway.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * The JSONParser is responsible for parsing the data from service response
 * and return list of entities
 * 
 */
public class JSONParser {

	private static final String TAG = "JSONParser";

	/**
	 * Returns null for null or empty input and on any failure, discarding entities already parsed.
	 * Returns an empty list when exception is true or data is empty. Both data and each of its
	 * elements are read as text and parsed again.
	 */
	public ArrayList<Entity> parseEntitiesResponse(String response) {
		ArrayList<Entity> entitiesList = null;
		if (response != null && !response.equals("")) {
			try {
				entitiesList = new ArrayList<Entity>();
				JSONObject jObj = new JSONObject(response);
				boolean exception = jObj.getBoolean("exception");

				if (!exception) {
					JSONArray dataArray = new JSONArray(jObj.getString("data"));
					if (dataArray != null && dataArray.length() > 0) {
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject dataObj = new JSONObject(
									dataArray.getString(i));
							Entity e = getEntityObj(dataObj);
							entitiesList.add(e);
						}
					}
				}

			} catch (Exception e) {

				e.printStackTrace();
				return null;
			}
		}
		return entitiesList;
	}

	/* Get entity from the JSONObject at first level */
	public Entity getEntityObj(JSONObject dataObj) throws JSONException {
		// With no position, distance is set only from a distance key.
		return getEntityObj(dataObj, null, null);
	}

	/* Get entity from the JSONObject at first level */
	public Entity getEntityObj(JSONObject dataObj, Double myLat, Double myLng)
			throws JSONException {
		// Returns null only for a null object, and absent keys leave fields unset. parseDouble
		// failures are unchecked and reach the caller alongside JSONException.
		Entity entity = null;
		if (dataObj != null) {
			entity = new Entity();
			// Setting name
			if (dataObj.has("ns")) {
				// The first name object whose t is P, ignoring case, supplies the name; with none,
				// the name stays unset.
				JSONArray nameArr = new JSONArray(dataObj.getString("ns"));

				for (int j = 0; j < nameArr.length(); j++) {
					JSONObject nameObj = new JSONObject(nameArr.getString(j));
					if (nameObj.has("t")
							&& nameObj.getString("t").equalsIgnoreCase("P")) {
						entity.setName(nameObj.getString("n"));
						break;
					}
				}
			}

			// Settting Categories
			if (dataObj.has("c")) {
				// Matching ignores case, one entity can get several flags, and unknown strings are
				// ignored.
				JSONArray categories = dataObj.getJSONArray("c");
				for (int i = 0; i < categories.length(); i++) {
					String category = categories.getString(i);
					if (category.equalsIgnoreCase(CategoryType.EAT)) {
						entity.setEat(true);
					} else if (category.equalsIgnoreCase(CategoryType.ATM)) {
						entity.setAtm(true);
					} else if (category.equalsIgnoreCase(CategoryType.STAY)) {
						entity.setStay(true);
					} else if (category.equalsIgnoreCase(CategoryType.FUEL_PUMPS)) {
						entity.setFuel(true);
					} else if (category.equalsIgnoreCase(CategoryType.LIQUOR)) {
						entity.setLiquor(true);
					} else if (category
							.equalsIgnoreCase(CategoryType.PHARMACIES)) {
						entity.setPharma(true);
					} else if (category.equalsIgnoreCase(CategoryType.SHOPPING)) {
						entity.setShopping(true);
					} else if (category.equalsIgnoreCase(CategoryType.SIGHTS)) {
						entity.setSight(true);
					}else if (category.equalsIgnoreCase(CategoryType.TOLL)) {
						Log.e(TAG, "Toll: "+entity.getName());
						entity.setToll(true);
					}
				}
			}

			// Settting Latitude
			if (dataObj.has("la")) {
				entity.setLatitude(Double.parseDouble(dataObj.getString("la")));
			}

			// Settting Longitude
			if (dataObj.has("ln")) {
				entity.setLongitude(Double.parseDouble(dataObj.getString("ln")));
			}

			// Settting Distance
			if (dataObj.has("distance")) {
				// A server distance wins. Otherwise haversine runs only when both positions are
				// known, which needs latitude and longitude to be set above first.
				entity.setDistance(Double.parseDouble(dataObj.getString("distance")));
			} else {
				// If nearMe, calculating distance
				if (myLat != null && myLng != null) {

					if (entity.getLatitude() != null
							&& entity.getLongitude() != null) {

						entity.setDistance(getDistanceFromLtLngInKm(myLat,
								myLng, entity.getLatitude(),
								entity.getLongitude()));
					}
				}

			}

			// Settting City Name
			if (dataObj.has("cn")) {
				entity.setCityName(dataObj.getString("cn"));
			}

			// Setting id
			if (dataObj.has("_id")) {
				// For near-me requests, _id is an object holding the id under $oid; otherwise it
				// is a plain string. A null reqType makes equals throw.
				if (MapAndListActivity.reqType.equals(Constants.INTENT_EXTRA_REQ_TYPE_NEARME)) {

					entity.setId(dataObj.getJSONObject("_id").getString("$oid"));
				} else {
					entity.setId(dataObj.getString("_id"));

				}

			}

			// Settting recommended
			if(dataObj.has("rcw")){
				System.out.println(entity.getName() + "  " + dataObj.getBoolean("rcw"));
				entity.setRecommended(dataObj.getBoolean("rcw"));
			}
		}
		return entity;
	}

	// This method retrieves the distance from lattitude and longitude in KM by
	// using haversine formula
	private double getDistanceFromLtLngInKm(Double myLat, Double myLng,
			Double latitude, Double longitude) {
		// Haversine on a 6371 km sphere. Example: points one degree of latitude apart on one
		// meridian give dLat 0.017453 rad and dLng 0, so a is about 0.0000762, c is 0.017453 and
		// the result is about 111.19 km.
		double earthRadius = 6371; // radius in km
		double dLat = Math.toRadians(latitude - myLat);
		double dLng = Math.toRadians(longitude - myLng);

		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(myLat))
				* Math.cos(Math.toRadians(latitude)) * Math.sin(dLng / 2)
				* Math.sin(dLng / 2);

		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return earthRadius * c;

	}

	/**
	 * Expects an entities array whose elements carry the entity as JSON text under bo, plus
	 * integer plat and plong. No position is passed, so distance comes only from bo. Returns null
	 * for null input or any failure, and an empty list for an empty array.
	 */
	public ArrayList<Entity> parseAlongTheRouteEntities(JSONObject response) {

		ArrayList<Entity> entitiesList = null;
		if (response != null && !response.equals("")) {
			try {
				entitiesList = new ArrayList<Entity>();

				JSONArray dataArray = response.getJSONArray("entities");

				if (dataArray != null && dataArray.length() > 0) {
					entitiesList = new ArrayList<Entity>();
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject dataObj = dataArray.getJSONObject(i);
						JSONObject entityObj = new JSONObject(
								dataObj.getString("bo"));
						Entity e = getEntityObj(entityObj);

						if (dataObj.get("plat") != null) {
							// getInt throws on non-numeric values, so one bad element makes the
							// whole result null.
							e.setPolyLat(dataObj.getInt("plat"));
						}
						if (dataObj.get("plong") != null) {

							e.setPolyLng(dataObj.getInt("plong"));
						}

						entitiesList.add(e);

					}
				}
			} catch (Exception e) {

				e.printStackTrace();
				return null;
			}
		}
		return entitiesList;
	}

	/**
	 * Uses the same element layout, but the response is a bare JSON array instead of an object
	 * with entities.
	 */
	public ArrayList<Entity> parseAlongTheRouteEntities(String response) {

		ArrayList<Entity> entitiesList = null;
		if (response != null && !response.equals("")) {
			try {
				entitiesList = new ArrayList<Entity>();

				JSONArray dataArray = new JSONArray(response);
				if (dataArray != null && dataArray.length() > 0) {
					entitiesList = new ArrayList<Entity>();
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject dataObj = dataArray.getJSONObject(i);
						JSONObject entityObj = new JSONObject(
								dataObj.getString("bo"));
						Entity e = getEntityObj(entityObj);

						if (dataObj.get("plat") != null) {
							e.setPolyLat(dataObj.getInt("plat"));
						}

						if (dataObj.get("plong") != null) {

							e.setPolyLng(dataObj.getInt("plong"));
						}

						entitiesList.add(e);

					}
				}
			} catch (Exception e) {

				e.printStackTrace();
				return null;
			}
		}
		return entitiesList;
	}
	
	
	/**
	 * Returns null for blank input, a missing or empty entities array, or any exception; only the
	 * first entity is read.
	 */
	public EntityDetail parseEntityDetailResponse(String response) {

		if(response == null || response.trim().equals(""))
			return null;

		EntityDetail eDetail = new EntityDetail();
		try {
			JSONObject resObj = new JSONObject(response);
			if (resObj.has("entities")) {
				JSONArray entitiesArray = resObj.getJSONArray("entities");
				if (entitiesArray == null || entitiesArray.length() <= 0)
					return null;
				
				JSONObject dataObj = entitiesArray.getJSONObject(0);
				if (dataObj == null)
					return null;

				// Setting name
				if (dataObj.has("ns")) {
					// Unlike getEntityObj, ns is read here as a real array, not as reparsed text.
					JSONArray nameArr = dataObj.getJSONArray("ns");
					for (int j = 0; j < nameArr.length(); j++) {
						JSONObject nameObj = nameArr.getJSONObject(j);
						if (nameObj.has("t")
								&& nameObj.getString("t")
										.equalsIgnoreCase("P")) {
							eDetail.setName(nameObj.getString("n"));
							break;
						}
					}
				}

				// Settting Latitude
				if (dataObj.has("la")) {
					eDetail.setLatitude(dataObj.getDouble("la"));
				}

				// Settting Longitude
				if (dataObj.has("ln")) {
					eDetail.setLongitude(dataObj.getDouble("ln"));
				}

				// Settting Address
				if (dataObj.has("ad")) {
					eDetail.setAddress(dataObj.getString("ad"));
				}
				
				// Settting toll flag
				if (dataObj.has("c")) {
					Log.d(TAG, eDetail.getName()+" : "+dataObj.getString("c") );
					// c is tested as its JSON text with contains, so the flag is set when the TOLL
					// constant appears anywhere in it.
					eDetail.setToll(dataObj.getString("c").contains(CategoryType.TOLL));
				}
				
				// Settting City Name
				if (dataObj.has("cn")) {
					eDetail.setCityName(dataObj.getString("cn"));
				}

				// Settting description
				if (dataObj.has("d")) {
					String message = dataObj.getString("d");
					message = parseHtml(message);
					eDetail.setDescription(message);
				}
				
				// Settting recommended
				if (dataObj.has("rcw")) {

					eDetail.setRecommended(dataObj.getBoolean("rcw"));
				}

				// Settting phone no
				if (dataObj.has("p")) {
					eDetail.setPhoneNo(dataObj.getString("p"));
				}
				
				// Settting URL
				if (dataObj.has("seou")) {
					eDetail.setUrl(dataObj.getString("seou"));
				}

				// Settting FamousFor
				if (dataObj.has("f")) {
					JSONArray famousArr = dataObj.getJSONArray("f");
					List<String> famousList = new ArrayList<String>();
					for (int i = 0; i < famousArr.length(); i++) {
						famousList.add(famousArr.getString(i));
					}
					eDetail.setFamousFor(Utils.join(famousList, ","));
				}

				// Settting price and price unit
				String price = "";
				if (dataObj.has("pr")) {
					JSONArray pricArr = dataObj.getJSONArray("pr");
					if (pricArr.length() > 0) {
						JSONObject priceObj = pricArr.getJSONObject(0); // Considering first Object in pricing list
						if (priceObj.has("pmn")) {
							Double minPrice = priceObj.getDouble("pmn");
							// Groups thousands by three with no decimals. Example: pmn 2500.4 with
							// un set to per day gives 2,500 per day.
							DecimalFormat df = new DecimalFormat("#,###,##0");
							price += df.format(minPrice);
						}
						if (priceObj.has("un")) {
							price += " " + priceObj.getString("un");
						}
					}
				}
				else if (dataObj.has("ef")) {
					price = dataObj.getString("ef");
				}
				else if (dataObj.has("cst")) {
					// cst must be integer text, or the whole detail becomes null. A value of 1 or
					// less leaves price empty, and 300 gives 300  for two.
					int cost = Integer.parseInt(dataObj.getString("cst"));
					if(cost > 1)
						price = (cost + "  for two");
				}
				
				if(Utils.isNotEmpty(price)){
					eDetail.setPrice(price);
				}

				// Settting website
				if (dataObj.has("u")) {
					eDetail.setWebsite(dataObj.getString("u"));
				} else if (dataObj.has("wb")) {
					eDetail.setWebsite(dataObj.getString("wb"));
				}

				// Settting Attribute
				if (dataObj.has("a")) {
					JSONArray attributeArr = dataObj.getJSONArray("a");
					if (attributeArr != null && attributeArr.length() > 0) {

						// Every attribute needs n, or getString throws. The loop stops at the
						// first Cuisine attribute, with or without values, and an empty v leaves
						// cuisine unset.
						for (int k = 0; k < attributeArr.length(); k++) {
							JSONObject attrObj = attributeArr.getJSONObject(k);
							if (attrObj != null
									&& attrObj.getString("n")
											.equalsIgnoreCase(
													"Cuisine")) {
								if (attrObj.has("v")) {
									JSONArray cusineArr = attrObj
											.getJSONArray("v");
									StringBuffer sb = new StringBuffer();
									if (cusineArr != null) {
										for (int l = 0; l < cusineArr.length(); l++) {
											sb.append(", "
													+ cusineArr.getString(l));
										}
										if (sb.toString().length() > 0) {
											// Each value is prefixed with ", " and substring(2)
											// drops the first one. Example:
											// ["Thai","Chinese"] gives "Thai, Chinese".
											eDetail.setCuisine(sb.toString()
													.substring(2));
										}
										break;
									} else
										break;
								} else
									break;
							}
						}
					}
				}

				return eDetail;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after a caught failure, discarding the partial detail, or when entities is
		// absent.
		return null;
	}
	
	/**
	 * Returns empty text for null. An li segment followed by another li gets a trailing comma, br
	 * becomes a comma, and then all tags are removed. Example: <ul><li>A</li><li>B</li></ul>
	 * becomes A,B. The lazy . stops at line breaks, so an item spanning lines gets no comma.
	 */
	public String parseHtml(String d){
		if(d == null)
			return "";
		 d = d.replaceAll("\\<li\\>.*?(?=\\<li\\>)", "$0,");
		 d = d.replaceAll("\\<br\\>", ",");
		
		
		return d.replaceAll("\\<.*?\\>", "");
	}
}
