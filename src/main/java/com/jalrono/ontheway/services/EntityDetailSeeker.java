/*
 * Fetches the detail record for one place by id from the travel API and parses it into an
 * EntityDetail, returning null when the request gives no response.
 */
package com.jalrono.ontheway.services;

import android.util.Log;

import com.jalrono.ontheway.Config;
import com.jalrono.ontheway.model.EntityDetail;

public class EntityDetailSeeker {
	private static final String keys = "?keys=ns,a,la,ln,ad,cn,d,p,f,pr,ef,cst,u,wb,seou,rcw,c";

	protected HttpRetriever httpRetriever = new HttpRetriever();
	protected JSONParser jsonParser = new JSONParser();
	private static final String TAG = "EntityDetailSeeker";

	public EntityDetailSeeker() {

	}

	public EntityDetail find(String id) {
		return retrieveEntityData(id);
	}


	private EntityDetail retrieveEntityData(String id) {

		EntityDetail entityDetail = null;
		// The URL is the API base, "/entities/", the raw id and the fixed keys query string, so
		// the id is not URL-encoded here.
		StringBuffer url = new StringBuffer();
		url.append(Config.travelApi() + "/entities/");
		url.append(id);
		url.append(keys);
		String response = httpRetriever.retrieve(url.toString());
		if (response != null) {
			Log.d(TAG, response);
			Log.d(this.getClass().getSimpleName(), response);
			entityDetail = jsonParser.parseEntityDetailResponse(response);
		} else {
			Log.d(this.getClass().getSimpleName(), "NULL Response");
		}
		return entityDetail;
	}

}
