/*
 * Wraps the Google Play services advertising id lookup so that any failure, or a null id, yields
 * "" instead of an exception or null.
 */
package com.evvalio.appinbox.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AndroidAdID {

	/**
	 * Blocks on Google Play services: call it off the main thread.
	 * @return the device's advertising id, or "" when it can't be had
	 */
	public static String getAndroidAdID(Context context) {
		try {
			String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
			return id == null ? "" : id;
		} catch (Exception e) {
			// Any exception, for example Play services being absent, ends here.
			return "";
		}
	}
}
