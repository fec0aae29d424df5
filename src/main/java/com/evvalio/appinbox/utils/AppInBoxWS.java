/*
 * Sends requests to a web service whose base URL comes from the appinbox.ws.url system property or
 * a built-in default. get, post and syncPost each first read the opt-out preference (default
 * false) and send nothing if it is set; otherwise they add the SDK version and type parameters.
 * get and post use a shared asynchronous client and wrap the caller's handler. syncPost blocks on
 * a shared synchronous client and returns the body as a string.
 */
package com.evvalio.appinbox.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;

public class AppInBoxWS {

	private static AsyncHttpClient client = new AsyncHttpClient();
	
	/**
	 * Runs each request on the calling thread; syncPost returns null on a failed request as well
	 * as on opt-out.
	 */
	private static SyncHttpClient syncClient = new SyncHttpClient();
	
	 /**
	  * Read once when the class loads, so setting the property later has no effect; relative paths
	  * are joined by plain concatenation with no separator added.
	  */
	 private static String WS_BASE_URL = System.getProperty("appinbox.ws.url", "https://ws.example/webservice/");

	    public static void get(Context context,String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
	    	boolean isOptout = AIBSharedPreference.getInstance(context).getBooleanValue(StringConstants.PREF_OPT_OUT,false);
			if(isOptout){
				// On opt-out the handler is never called, not even onFinish.
				return;
			}
			// These puts change the caller's params object, so reusing it in another call carries
			// these two entries along.
			params.put(WSConstant.PRM_SDK_VERSION, StringConstants.SDK_VERSION);
			params.put(WSConstant.PRM_SDK_TYPE, StringConstants.SDK_TYPE);
	        client.get(getAbsoluteUrl(url), params, held(responseHandler));
	    }

	    public static void post(Context context,String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
	    	boolean isOptout = AIBSharedPreference.getInstance(context).getBooleanValue(StringConstants.PREF_OPT_OUT,false);
			if(isOptout){
				return;
			}
			params.put(WSConstant.PRM_SDK_VERSION, StringConstants.SDK_VERSION);
			params.put(WSConstant.PRM_SDK_TYPE, StringConstants.SDK_TYPE);
	        client.post(getAbsoluteUrl(url), params, held(responseHandler));
	    }

	    /**
	     * The library reaches a handler's callbacks through a weak reference only, so a handler that
	     * nothing else holds can be collected before its answer arrives: each is held until it finishes.
	     */
	    private static final Set<AsyncHttpResponseHandler> IN_FLIGHT = Collections.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

	    private static AsyncHttpResponseHandler held(final AsyncHttpResponseHandler handler) {
	        AsyncHttpResponseHandler holder = new AsyncHttpResponseHandler() {
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
	                handler.onSuccess(statusCode, headers, body);
	            }

	            @Override
	            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
	                handler.onFailure(statusCode, headers, body, error);
	            }

	            @Override
	            public void onFinish() {
	                // Releases the wrapper from IN_FLIGHT; the caller's own onFinish is not
	                // forwarded, nor are onStart or progress callbacks.
	                IN_FLIGHT.remove(this);
	            }
	        };
	        // Added before the request reaches the client, so the wrapper is held from the start.
	        IN_FLIGHT.add(holder);
	        return holder;
	    }

	    private static String getAbsoluteUrl(String relativeUrl) {
	        return WS_BASE_URL + relativeUrl;
	    }
	    
	    public static String syncPost(Context context,String url,RequestParams params){
	    	boolean isOptout = AIBSharedPreference.getInstance(context).getBooleanValue(StringConstants.PREF_OPT_OUT,false);
			if(isOptout){
				return null;
			}
			params.put(WSConstant.PRM_SDK_VERSION, StringConstants.SDK_VERSION);
			params.put(WSConstant.PRM_SDK_TYPE, StringConstants.SDK_TYPE);
			// The one-element array lets the anonymous handler write the body back, since captured
			// locals must be effectively final; it stays null unless onSuccess runs.
			final String[] result = new String[1];
			syncClient.post(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					result[0] = content;
				}
			});
			return result[0];
	    }
}
