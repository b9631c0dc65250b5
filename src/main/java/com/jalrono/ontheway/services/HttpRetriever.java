package com.jalrono.ontheway.services;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Plain HTTP GET.
 */
public class HttpRetriever {
	private static final String TAG = "HttpRetriever";

	/**
	 * Returns the response body, or null when the call fails or the status is not 200.
	 */
	public String retrieve(String url) {
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.w(TAG, response.getStatusLine() + " for " + url);
				return null;
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "Error for " + url, e);
			return null;
		}
	}
}
