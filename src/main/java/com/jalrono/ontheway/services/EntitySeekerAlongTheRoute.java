/*
 * Looks up places near the current route by POSTing the route's points and a category string to
 * the travel API's polylines endpoint, then parsing the entities array into Entity objects.
 * Results are sorted by distance and cached per category name in the shared
 * DataHolder.entitiesMap. The two public finders fill that map differently: one makes a single
 * request and splits it across all eight category lists, the other fetches each uncached category
 * separately. The points come from RoadTripSearchActivity.googleDirectionSegments, so that static
 * field must be set before any fetch.
 */
package com.jalrono.ontheway.services;

import android.util.Log;

import com.jalrono.ontheway.Config;
import com.jalrono.ontheway.DataHolder;
import com.jalrono.ontheway.RoadTripSearchActivity;
import com.jalrono.ontheway.model.Entity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EntitySeekerAlongTheRoute implements Serializable{
	private static final long serialVersionUID = 8449892838090325330L;

	protected static HttpRetriever httpRetriever = new HttpRetriever();
	protected static JSONParser jsonParser = new JSONParser();

	private DataHolder dataHolder;
	public EntitySeekerAlongTheRoute(DataHolder dataHolder) {
		this.dataHolder = dataHolder;
	}

	/**
	 * Makes one request and spreads the results over eight lists by flag. An entity lands in every
	 * list whose flag it has, tolls go into all eight, and shopping entities also join the sights
	 * list. Every list then replaces its category's map entry, even when it is empty, but a failed
	 * or empty fetch leaves the map untouched.
	 */
	public void findNamedEntitiesFromPolylinesByCategory(String category) {

		ArrayList<Entity> entitiesListForCache = new ArrayList<Entity>();
		ArrayList<Entity> entitiesList =  retrieveEntitiesList(category);
		ArrayList<Entity> entitiesListEat =  new ArrayList<Entity>();
		ArrayList<Entity> entitiesListAtm =  new ArrayList<Entity>();
		ArrayList<Entity> entitiesListSight =  new ArrayList<Entity>();
		ArrayList<Entity> entitiesListStay =  new ArrayList<Entity>();
		ArrayList<Entity> entitiesListShop =  new ArrayList<Entity>();
		ArrayList<Entity> entitiesListLiquor =  new ArrayList<Entity>();
		ArrayList<Entity> entitiesListFuel =  new ArrayList<Entity>();
		ArrayList<Entity> entitiesListPharma =  new ArrayList<Entity>();
		if(entitiesList != null && entitiesList.size() >0 ) {
			for (Entity e : entitiesList) {
				if(e.isEat())
					entitiesListEat.add(e);
				if(e.isAtm())
					entitiesListAtm.add(e);
				if(e.isStay()) 
					entitiesListStay.add(e);
				if(e.isShopping())
					entitiesListShop.add(e);
				if(e.isFuel())
					entitiesListFuel.add(e);
				if(e.isSight() || e.isShopping()) 
					entitiesListSight.add(e);
				if(e.isPharma()) 
					entitiesListPharma.add(e);
				if(e.isLiquor()) 
					entitiesListLiquor.add(e);
				if(e.isToll()) {
					entitiesListEat.add(e);
					entitiesListAtm.add(e);
					entitiesListSight.add(e);
					entitiesListStay.add(e);
					entitiesListShop.add(e);
					entitiesListLiquor.add(e);
					entitiesListFuel.add(e);
					entitiesListPharma.add(e);
				}

			}

			add(CategoryEnum.EAT.getCategoryVal(), entitiesListEat);
			add(CategoryEnum.ATM.getCategoryVal(), entitiesListAtm);
			add(CategoryEnum.SIGHTS.getCategoryVal(), entitiesListSight);
			add(CategoryEnum.STAY.getCategoryVal(), entitiesListStay);
			add(CategoryEnum.SHOPS.getCategoryVal(), entitiesListShop);
			add(CategoryEnum.LIQUOR.getCategoryVal(), entitiesListLiquor);
			add(CategoryEnum.FUEL.getCategoryVal(), entitiesListFuel);
			add(CategoryEnum.PHARMACIES.getCategoryVal(), entitiesListPharma);
			
		}

	}
	
	/**
	 * Sorts in place, nearest first, before caching; the put replaces any list already stored for
	 * the category.
	 */
	private void add(String category,ArrayList<Entity> entitiesList)
	{
		if(entitiesList != null) {
			// Collections.sort is stable, so recommended entries that sortEntities moved forward
			// stay ahead of the others only at equal distance.
			Collections.sort(entitiesList);
		}
		dataHolder.entitiesMap.put(category, entitiesList);
	}

	/**
	 * Fetches only categories without a list in the map; a key stored with a null value, from a
	 * failed fetch, is fetched again. Returns the list of the last category fetched (null when
	 * that fetch failed), or an empty list when every category was already cached.
	 */
	public ArrayList<Entity> findNamedEntitiesFromPolylines() {

		ArrayList<Entity> entitiesList = new ArrayList<Entity>();
		for(CategoryEnum cat : CategoryEnum.values()) {
			if(dataHolder.entitiesMap.get(cat.getCategoryVal()) == null) {
				// Each uncached category costs one blocking POST, made in CategoryEnum order, so a
				// single call can run up to eight requests.
				entitiesList =  retrieveEntitiesList(cat.getCategoryVal());
				if(entitiesList != null) {
					// Sort and cache
					Collections.sort(entitiesList);
					dataHolder.entitiesMap.put(cat.getCategoryVal(), entitiesList);
				}
				else {
					dataHolder.entitiesMap.put(cat.getCategoryVal(), null);
				}
			}
		}

		return entitiesList;
	}


	/**
	 * On any network or parsing failure the error is logged and null is returned, so that no
	 * empty or partial list is cached as the category's result.
	 */
	private static ArrayList<Entity> retrieveEntitiesList(String category) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Config.travelApi() + "/entities/polylines");
		ArrayList<Entity> entitiesRet = new ArrayList<Entity>();
		InputStream is = null;
		try {
			JSONObject request = new JSONObject();
			request.put("categories", category);
			// Besides the category, the body carries a fixed 0.25 under km and the static route
			// points, which are read at call time.
			request.put("km", 0.25);
			request.put("points", RoadTripSearchActivity.googleDirectionSegments);
			request.put("xx", 1);
			
			httppost.addHeader("Accept", "application/json");
			httppost.addHeader("Content-type", "application/json");
			// gzip is only requested; the stream is unwrapped below only when Content-Encoding
			// says gzip, so plain replies still parse.
			httppost.addHeader("Accept-Encoding", "gzip");
			httppost.setEntity(new ByteArrayEntity(request.toString().getBytes("UTF8")));
			HttpResponse response = httpclient.execute(httppost);
			is = response.getEntity().getContent();
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
				is = new GZIPInputStream(is);
				Log.d("API", "GZIP Response decoded!");
			}
			BufferedReader reader = new BufferedReader(new
					InputStreamReader(is, "UTF-8"));
			StringBuilder builder = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				builder.append(line + "\n");
			}
			JSONTokener tokener = new JSONTokener(builder.toString());
			JSONObject finalResult = new JSONObject(tokener);
			// getJSONArray throws when the key is missing, and the catch turns that into a null
			// result.
			JSONArray entities = finalResult.getJSONArray("entities");
			Log.d("API", "entities.length = " + entities.length());
			if (entities != null) {

				int len = entities.length();


				for (int i = 0; i < len; i++) {
					// A non-object element throws ClassCastException, which is also caught, so one
					// bad element fails the whole category.
					JSONObject entityObject = (JSONObject) entities.get(i);
					entitiesRet.add(jsonParser.getEntityObj(entityObject));
				}
			}
		} catch (Exception e) {
			Log.e("API", e.toString());
			return null;
		}
		return sortEntities(entitiesRet, false);
	}

	/**
	 * Works in place in one pass and returns the same list. Tolls are dropped when removeTolls is
	 * set, and recommended entries move to the front in the order they are met; the other entries
	 * keep their order. Trace [A, R1, B, R2]: R1 goes to slot 0, giving [R1, A, B, R2], then R2
	 * goes to slot 1, giving [R1, R2, A, B].
	 */
	public static ArrayList<Entity> sortEntities(ArrayList<Entity> entities, boolean removeTolls) {
		int unsorted = 0;
		int len = entities.size();

		for (int i = 0; i < len; i++) {
			Entity e = entities.get(i);
			if (e.isToll() && removeTolls) {
				entities.remove(i);
				len--;
				// the next element has moved into slot i
				i--;
			} else if (e.isRecommended()) {
				// Removing at i and inserting at unsorted, which is never past i, shifts the
				// entries in between right by one, so the next unseen entry stays at i+1 and i
				// needs no adjustment.
				entities.remove(i);
				entities.add(unsorted, e);
				unsorted++;
			}
		}

		return entities;
	}


}
