/*
 * Wraps one private SharedPreferences file behind a process-wide singleton. Every setter uses
 * commit, so the value is written before the call returns and other threads read it at once.
 */
package com.evvalio.appinbox.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's values, kept in the SharedPreferences file StringConstants.SHRD_PREF_ID.
 */
public class AIBSharedPreference {

	private static AIBSharedPreference sInstance;

	private final Context mContext;
	private final SharedPreferences mPreferences;

	private AIBSharedPreference(Context context) {
		mContext = context;
		mPreferences = context.getSharedPreferences(StringConstants.SHRD_PREF_ID, Context.MODE_PRIVATE);
	}

	/**
	 * One instance per application context.
	 */
	public static synchronized AIBSharedPreference getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// The instance is rebuilt only when a different application context arrives. Otherwise
		// every caller on every thread shares one instance, and the synchronized method guards the
		// check.
		if (sInstance == null || sInstance.mContext != appContext) {
			sInstance = new AIBSharedPreference(appContext);
		}
		return sInstance;
	}

	/**
	 * Returns "" when the key was never stored.
	 */
	public String getStringValue(String key) {
		// Callers that need to tell "never stored" apart must use the two-argument form with null,
		// as the start code does.
		return getStringValue(key, "");
	}

	public String getStringValue(String key, String defaultValue) {
		return mPreferences.getString(key, defaultValue);
	}

	public void setStringValue(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

	public boolean getBooleanValue(String key, boolean defaultValue) {
		return mPreferences.getBoolean(key, defaultValue);
	}

	public void setBooleanValue(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}
}
