/*
 * Fetches entities around a position from the content API's nearby endpoint and files them by
 * category in dataHolder.entitiesMap. findNearbyEntities calls retrieveEntitiesList, which sends
 * one GET and reads the possibly gzipped reply. Each category block goes through getEntitiesList
 * to JSONParser.getEntityObj with the caller's position, so distances are computed when the reply
 * lacks them. The eight per-category list fields are reused on every call and are the same lists
 * later put into the map, so the next call's clearing also empties what the map held.
 */
package com.jalrono.ontheway.services;

import android.util.Log;

import com.jalrono.ontheway.Config;
import com.jalrono.ontheway.DataHolder;
import com.jalrono.ontheway.model.Entity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * This class makes a call to server and retrieves near me entities
 */
public class NearMeEntitySeeker {
	private static final String TAG = "NearMeEntitySeeker";
	private DataHolder dataHolder;
	 protected static HttpRetriever httpRetriever  = new HttpRetriever();
	 protected static JSONParser jsonParser      = new JSONParser();
	 
	/**
	 * These hold the per-category results of the last fetch; add hands these same objects to the
	 * map, not copies.
	 */
	ArrayList<Entity> entitiesListEat = new ArrayList<Entity>();
	ArrayList<Entity> entitiesListAtm = new ArrayList<Entity>();
	ArrayList<Entity> entitiesListSight = new ArrayList<Entity>();
	ArrayList<Entity> entitiesListStay = new ArrayList<Entity>();
	ArrayList<Entity> entitiesListLiquor = new ArrayList<Entity>();
	ArrayList<Entity> entitiesListFuel = new ArrayList<Entity>();
	ArrayList<Entity> entitiesListPharma = new ArrayList<Entity>();
	ArrayList<Entity> entitiesListShop = new ArrayList<Entity>();

	public NearMeEntitySeeker(DataHolder dataHolder) {
		this.dataHolder = dataHolder;
	}

	/**
	 * The map is cleared before the result is checked, so a failed or empty fetch leaves the map
	 * empty. When anything arrived, all eight categories are put, with an absent category stored
	 * as an empty list.
	 */
	public void findNearbyEntities(Double myLat, Double myLng) {
		// Calling nearbysearch api
		ArrayList<Entity> entitiesList = retrieveEntitiesList(myLat, myLng);
		dataHolder.entitiesMap.clear();

		if(entitiesList != null && entitiesList.size()>0){

			// The catch lets this log run without ending the method while the EAT entry is absent.
			try {
				Log.d(TAG, "**dataHolder.entitiesMap.get(CategoryType.EAT).size(): "+dataHolder.entitiesMap.get(CategoryType.EAT).size());
			} catch (NullPointerException e) {
				Log.e(TAG, e.getStackTrace().toString());
			}
			Log.d(TAG, "**entitiesListEat: "+entitiesListEat.size());

			// This must run before the size log below. The map was just cleared, so
			// get(CategoryType.EAT) returns null until it is put back.
			add(CategoryType.EAT, entitiesListEat);
			Log.d(TAG, "dataHolder.entitiesMap.get(CategoryType.EAT).size(): "+dataHolder.entitiesMap.get(CategoryType.EAT).size());
			Log.d(TAG, "entitiesListEat: "+entitiesListEat.size());

			add(CategoryType.ATM, entitiesListAtm);
			add(CategoryType.SIGHTS, entitiesListSight);
			add(CategoryType.STAY, entitiesListStay);
			add(CategoryType.SHOPPING, entitiesListShop);
			add(CategoryType.LIQUOR, entitiesListLiquor);
			add(CategoryType.FUEL_PUMPS, entitiesListFuel);
			add(CategoryType.PHARMACIES, entitiesListPharma);
		}

	}

	/**
	 * Never returns null. On any failure it logs and returns the entities gathered so far, which
	 * may be none. Every category list is emptied first, so a category missing from this answer
	 * keeps none of an earlier one.
	 */
	private ArrayList<Entity> retrieveEntitiesList(Double myLat, Double myLng) {
		HttpClient httpclient = new DefaultHttpClient();
		ArrayList<Entity> entitiesRet = new ArrayList<Entity>();
		for (ArrayList<Entity> list : Arrays.asList(entitiesListEat, entitiesListAtm, entitiesListSight,
				entitiesListStay, entitiesListLiquor, entitiesListFuel, entitiesListPharma, entitiesListShop))
			list.clear();

		// Prepare a request object
		try {
			// The query asks for all near-me categories around the position, given as lat,lng
			// text, with at most 100 results within 5 km from offset 0, sorted by po.
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// latlong
			params.add(new BasicNameValuePair("latlong", myLat + "," + myLng));

			// type
			params.add(new BasicNameValuePair(
					"type",
					CategoryType.ALL_NEARME));

			// keys
			params.add(new BasicNameValuePair("keys", "la,ln,c,r,ns,_id,p"));

			// limit
			params.add(new BasicNameValuePair("limit", "100"));

			// radiusInKm
			params.add(new BasicNameValuePair("radiusInKm", "5"));

			// skip
			params.add(new BasicNameValuePair("skip", "0"));

			// sortby
			params.add(new BasicNameValuePair("sortby", "po"));

			// URLEncodedUtils encodes each value as UTF-8, so the comma in latlong is
			// percent-encoded in the query string.
			URI uri = new URI(
					Config.contentApi() + "/content/namedentity/nearby/categoriedNamedEntity?"
							+ URLEncodedUtils.format(params, "utf-8"));
			HttpUriRequest request = new HttpGet(uri);
			// gzip is requested, but the body is unwrapped only when the reply's Content-Encoding
			// says gzip, so a plain reply is read as is.
			request.addHeader("Accept-Encoding", "gzip");
			Log.d(TAG, "Request Sent: " + request.getURI());
			HttpResponse response = httpclient.execute(request);

			InputStream is = response.getEntity().getContent();
			Header contentEncoding = response
					.getFirstHeader("Content-Encoding");
			if (contentEncoding != null
					&& contentEncoding.getValue().equalsIgnoreCase(
							"gzip")) {
				is = new GZIPInputStream(is);
				Log.d(TAG, "GZIP Response decoded!");
			}

			// get the first line of the response body as a JSONObject
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"));

			// Only the first line is read, so the reply must be a JSON object on one line; text
			// after the first line break is never seen.
			JSONTokener tokener = new JSONTokener(reader.readLine());

			JSONObject finalResult = new JSONObject(tokener);
			JSONArray entitiesData = new JSONArray(
					finalResult.getString("data"));

			Log.d(TAG, "Start Decoding");
			// Each data element is checked for category keys in this order and only the first
			// match is used, so an element holding two categories contributes just one, and
			// elements with none of these keys are skipped.
			for (int i = 0; i < entitiesData.length(); i++) {
				JSONObject catEntities = entitiesData.getJSONObject(i);

				if (catEntities.has(CategoryType.ATM)) {
					// Clearing in each branch means a category repeated in data keeps only its
					// last block in its field, while entitiesRet keeps every block.
					entitiesListAtm.clear();
					entitiesListAtm.addAll(getEntitiesList(
							catEntities.getJSONObject(CategoryType.ATM), myLat, myLng));
					entitiesRet.addAll(entitiesListAtm);

				} else if (catEntities.has(CategoryType.EAT)) {
					entitiesListEat.clear();
					entitiesListEat.addAll(getEntitiesList(
							catEntities.getJSONObject(CategoryType.EAT), myLat, myLng));
					entitiesRet.addAll(entitiesListEat);

				} else if (catEntities.has(CategoryType.FUEL_PUMPS)) {
					entitiesListFuel.clear();
					entitiesListFuel.addAll(getEntitiesList(catEntities
							.getJSONObject(CategoryType.FUEL_PUMPS), myLat, myLng));
					entitiesRet.addAll(entitiesListFuel);

				} else if (catEntities.has(CategoryType.LIQUOR)) {
					entitiesListLiquor.clear();
					entitiesListLiquor.addAll(getEntitiesList(
							catEntities.getJSONObject(CategoryType.LIQUOR), myLat, myLng));
					entitiesRet.addAll(entitiesListLiquor);

				}  else if (catEntities.has(CategoryType.PHARMACIES)) {
					entitiesListPharma.clear();
					entitiesListPharma.addAll(getEntitiesList(
							catEntities.getJSONObject(CategoryType.PHARMACIES), myLat, myLng));
					entitiesRet.addAll(entitiesListPharma);

				}  else if (catEntities.has(CategoryType.SHOPPING)) {
					entitiesListShop.clear();
					entitiesListShop.addAll(getEntitiesList(
							catEntities.getJSONObject(CategoryType.SHOPPING), myLat, myLng));
					entitiesRet.addAll(entitiesListShop);

				} else if (catEntities.has(CategoryType.SIGHTS)) {
					entitiesListSight.clear();
					entitiesListSight.addAll(getEntitiesList(
							catEntities.getJSONObject(CategoryType.SIGHTS), myLat, myLng));
					entitiesRet.addAll(entitiesListSight);

				}  else if (catEntities.has(CategoryType.STAY)) {
					entitiesListStay.clear();
					entitiesListStay.addAll(getEntitiesList(
							catEntities.getJSONObject(CategoryType.STAY), myLat, myLng));
					entitiesRet.addAll(entitiesListStay);

				} 
			}

			Log.d(TAG, "End Decoding");
		} catch (Exception e) {

			Log.e(TAG, e.toString());
		}
		return entitiesRet;
	}

	/**
	 * Returns one Entity per items element. A JSONException stops the loop but keeps the entities
	 * already parsed, while unchecked errors such as a bad number pass up to
	 * retrieveEntitiesList's catch.
	 */
	private ArrayList<Entity> getEntitiesList(JSONObject catEntities,  Double myLat, Double myLng) {
		ArrayList<Entity> entitiesList = new ArrayList<Entity>();
		Entity entity = null;

		try {
			JSONArray entities = catEntities.getJSONArray("items");
			for (int i = 0; i < entities.length(); i++) {
				JSONObject entityObj = entities.getJSONObject(i);

				entity = jsonParser.getEntityObj(entityObj, myLat, myLng);
				entitiesList.add(entity);
				Log.i(TAG, "Entiity: " + entity.getName());
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		Log.d(TAG, "Size1: " + entitiesList.size());
		return entitiesList;
	}
	
	/**
	 * Sorts the list in place by Entity's natural order before storing it, so the field and the
	 * map entry share that order; a null list is stored as null without sorting.
	 */
	private void add(String category, ArrayList<Entity> entityList){
		if(entityList != null){
			Collections.sort(entityList);
		}
		dataHolder.entitiesMap.put(category, entityList);
	}
		
}
