/*
 * Collects the string names exchanged with the web service: WS_KEY_ names, parameter names
 * prefixed PRM_, and relative endpoint paths prefixed WS_URL_. Every field is a static final
 * String literal, a compile-time constant that the compiler copies into each class using it, so
 * changing a value means recompiling those classes.
 */
package com.evvalio.appinbox.utils;

public class WSConstant {
	public static final String WS_DOMAIN = "";
	public static final String WS_KEY_SUCCESS = "success";
	public static final String WS_EB_API_KEY = "everbadge_api_key";
	public static final String WS_APP_CATEGORY_ID = "app_category_id";
	/**
	 * Same text as StringConstants.PREF_CONTENT_RATING, as WS_APP_CATEGORY_ID is as
	 * PREF_APP_CATEGORY_ID; they are separate constants, so editing one leaves the other
	 * unchanged.
	 */
	public static final String WS_CONTENT_RATING = "content_rating";
	public static final String WS_KEY_ERROR_MESSAGE = "error_message";
	public static final String WS_KEY_USER_ID = "user_id";
	public static final String WS_KEY_UNREAD_COUNT = "unread_count";
	public static final String WS_KEY_MESSAGES = "messages";
	public static final String WS_KEY_ID = "id";
	public static final String WS_KEY_BODY = "body";
	/**
	 * WS_KEY_FROM and WS_KEY_APP_NAME hold the same text, so either one names the same entry.
	 */
	public static final String WS_KEY_FROM = "app_name";
	public static final String WS_KEY_SUBJECT = "subject";
	public static final String WS_KEY_IS_READ = "is_read";
	public static final String WS_KEY_DATA = "data";
	public static final String WS_KEY_MSG = "msg";
	public static final String WS_KEY_MESSAGE_ID = "message_id";
	public static final String WS_KEY_APP_NAME = "app_name";
	public static final String WS_KEY_AFFILIATE_MSG_ID = "affiliate_msg_id";
	public static final String WS_KEY_PRICING_PLAN = "pricing_plan";
	/**
	 * Several PRM_ and WS_KEY_ pairs share text (user_id, message_id, owner, body); each is its
	 * own constant, so editing one leaves its twin unchanged.
	 */
	public static final String PRM_USER_ID = "user_id";
	public static final String PRM_DEVICE_ID = "device_id";
	public static final String PRM_DEVICE_IMEI = "device_imei";
	public static final String PRM_APP_ID = "appid";
	public static final String PRM_DEV_SUB_ID_1 = "developer_sub_id1";
	public static final String PRM_DEV_SUB_ID_2 = "developer_sub_id2";
	public static final String PRM_DEV_SUB_ID_3 = "developer_sub_id3";
	public static final String PRM_FNAME = "fname";
	public static final String PRM_LNAME = "lname";
	public static final String PRM_EMAIL = "email";
	public static final String PRM_GNEDER = "gender";
	public static final String PRM_AGE = "age";
	public static final String PRM_ISO = "iso";
	public static final String PRM_REGION = "region";
	public static final String PRM_CITY = "city";
	public static final String PRM_DEVICE_MODEL = "device_model";	
	public static final String PRM_DEVICE_MANUFACTURE = "device_manufacturer";
	public static final String PRM_DEVICE_OS_ID = "device_os_id";
	public static final String PRM_DEVICE_OS_VERSION = "device_os_version";
	public static final String PRM_DEVICE_MAC_ADDRESS = "device_mac_addr";
	public static final String PRM_DEVICE_ANDROID_ID = "device_android_id";
	public static final String PRM_DEVICE_ANDROID_AD_ID = "android_ad_id";
	public static final String PRM_DEVICE_IDFA = "device_idfa";
	public static final String PRM_CARRIER = "carrier";
	/**
	 * Same text as the matching StringConstants preference key, as are PRM_NEW_INSTALL and
	 * PRM_DEVICE_ANDROID_AD_ID.
	 */
	public static final String PRM_LAST_MESSAGE_ID = "last_message_id";
	public static final String PRM_MESSAGE_ID = "message_id";
	public static final String PRM_OWNER = "owner";
	public static final String PRM_ACCEPT_RESPONSE = "accept_response";
	public static final String PRM_BODY = "body";
	public static final String PRM_NEW_INSTALL = "new_install";
	public static final String PRM_DP_ID = "dp_id";
	public static final String PRM_NOTIFICATION_PREFERENCE = "notification_preference";
	/**
	 * The detail parameters run from detail1 to detail5; any further one needs its own constant.
	 */
	public static final String PRM_DP_DETAIL1 = "detail1";
	public static final String PRM_DP_DETAIL2 = "detail2";
	public static final String PRM_DP_DETAIL3 = "detail3";
	public static final String PRM_DP_DETAIL4 = "detail4";
	public static final String PRM_DP_DETAIL5 = "detail5"; 
	
	/**
	 * The WS_URL_ values are relative paths; AppInBoxWS appends a relative path straight onto its
	 * base URL, so none of them starts with a slash.
	 */
	public static final String WS_URL_REG_USER = "registeruser";
	public static final String WS_URL_GET_MESSAGES = "get_messages";
	public static final String WS_URL_MARK_AS_READ = "markasread";
	public static final String WS_URL_DATA_POINT_CALL = "data_point_call";
	public static final String WS_URL_USER_SESSIONS = "update_user_sessions";
	public static final String WS_URL_REPLY_MESSAGE = "reply_message";
	public static final String WS_URL_SAVE_NOTIFICATION_PREFERENCE = "save_notification_preference";
	public static final String WS_URL_OPTOUT = "set_opt_out";
	public static final String WS_URL_RESET_OPTOUT = "reset_opt_out";
	public static final String WS_URL_SAVE_ANDROID_AD_ID = "save_android_ad_id";
	
	public static final String PRM_DEVICE_LANGUAGE = "device_language";
	public static final String PRM_IP_ADDRESS = "ip_address";
	
	public static final String WS_KEY_OWNER = "owner";
	public static final String WS_KEY_MESSAGE = "message";
    /**
     * AppInBoxWS puts these two into the params of every get, post and syncPost call that opt-out
     * does not stop.
     */
    public static final String PRM_SDK_VERSION = "sdk_version";
	public static final String PRM_SDK_TYPE = "sdk_type";
}
