/*
 * Holds shared string settings: SDK identity values, encoding and MIME names, preference keys, a
 * broadcast action, intent-extra keys and hex color strings.
 */
package com.evvalio.appinbox.utils;

public class StringConstants {

	/**
	 * The fields down to PREF_CONTENT_RATING are not final, so they can be reassigned at run time
	 * and are read where used rather than copied into callers; the later fields are compile-time
	 * constants.
	 */
	public static boolean HAS_ANDROID_AD_ID = true;
	
	public static String SDK_NAME = "EVVALIO";
	/**
	 * AppInBoxWS sends SDK_VERSION and SDK_TYPE as parameters with each request that opt-out does
	 * not stop.
	 */
	public static String SDK_VERSION = "2.0";//Major.version
	public static String SDK_TYPE = "Android";
	
	public static String ENC_UTF_8 = "utf-8";
	public static String MIME_TEXT_HTML = "text/html";

	public static String SHRD_PREF_ID = "AppInBox";
	public static String PREF_USER_ID = "user_id";
	public static String PREF_LAST_MESSAGE_ID = "last_message_id";
	public static String PREF_UNREAD_COUNT = "unread_count";
	public static String PREF_MESSAGES = "messages";
	public static String PREF_NEW_INSTALL = "new_install";
	public static String PREF_GCM_KEY = "gcm_key";
	public static String PREF_ANDROID_AD_ID = "android_ad_id";
	/**
	 * AppInBoxWS reads this key, with a default of false, before every request.
	 */
	public static String PREF_OPT_OUT = "is_opt_out";
	public static String PREF_NOTIFICATION = "notification";
	public static String PREF_NOTIFICATION_SET = "is_notification";
	public static String PREF_EB_API_KEY = "eb_api_key";
	public static String PREF_CACHED_ADS = "cached_ads";
	public static String PREF_APP_CATEGORY_ID = "app_category_id";
	public static String PREF_CONTENT_RATING = "content_rating";

	public static final String BC_EVENT_UPDATE_READ_COUNT = "com.everbadge.appinbox.update.read_count";

	public static final String PUT_EX_MESSAGE_ID = "put_ex_message_id";
	/**
	 * Same text as PREF_UNREAD_COUNT, but the two are separate constants.
	 */
	public static final String PUT_EX_UNREAD_COUNT = "unread_count";
	public static final String PUT_EX_IS_ADMIN = "is_admin";
	
	public static final String COLOR_EFEFEF = "#efefef";
	public static final String COLOR_77C5DD = "#77c5dd";
	public static final String BOTTOM_BACK_COLOR = "#333333";
	public static final String WEBVIEW_BACKGROUND_COLOR = "#d3d6db";
	public static final String BOTTOM_VIEW_TEXT_COLOR = "#ffffff";
	public static final String HORIZONTAL_DEVIDER_COLOR = "#d7d7d7";
}
