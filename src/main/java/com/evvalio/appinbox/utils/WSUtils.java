/*
 * Sends a push registration id paired with a user id to the web service in a blocking POST and
 * ignores the reply, so the caller never learns whether it failed.
 */
package com.evvalio.appinbox.utils;

import android.content.Context;

import com.loopj.android.http.RequestParams;

public class WSUtils {

	/**
	 * Sends the push registration id for the user; blocks, so call it off the main thread.
	 */
	public static void registerGCMID(String registrationId, String userId, Context context) {
		RequestParams params = new RequestParams();
		params.put(WSConstant.PRM_USER_ID, userId);
		params.put(WSConstant.PRM_DEVICE_ID, registrationId);
		AppInBoxWS.syncPost(context, WSConstant.WS_URL_REG_USER, params);
	}
}
