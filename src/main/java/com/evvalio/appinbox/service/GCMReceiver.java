package com.evvalio.appinbox.service;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * This Receiver class is responsible for receiving GCM message
 * 
 */
public class GCMReceiver extends GCMBroadcastReceiver {
	/**
	 * Points the GCM library at the service class that handles incoming intents.
	 */
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return GCMIntentService.class.getName();
	}
}
