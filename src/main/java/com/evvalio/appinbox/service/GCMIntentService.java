/*
 * Handles incoming GCM pushes and registration events. On a message, it forwards the "badge" extra
 * as an unread-count broadcast, then reads msg, app_name, affiliate_msg_id and owner from the JSON
 * in the "data" extra, and shows a notification that opens NotificationActivity. The sender id
 * comes from shared preferences. A new registration id is passed to WSUtils only when a user id is
 * already stored.
 */
package com.evvalio.appinbox.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.evvalio.appinbox.NotificationActivity;
import com.evvalio.appinbox.model.MessageBy;
import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.I18N;
import com.evvalio.appinbox.utils.StringConstants;
import com.evvalio.appinbox.utils.Utility;
import com.evvalio.appinbox.utils.WSUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Service class is responsible for receiving GCM message
 * 
 */
public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Constructor
	 */
	public GCMIntentService() {
		super("");
	}

	// get sender id
	@Override
	protected String[] getSenderIds(Context context) {
		// If no key has been stored, the array holds a single null element.
		String senderID = AIBSharedPreference.getInstance(context)
				.getStringValue(StringConstants.PREF_GCM_KEY, null);
		return new String[] { senderID };
	}

	// On any error occurred during GCM registeration
	@Override
	protected void onError(Context context, String errorId) {
		Log.i("GCMBaseIntentService", "Error in registering for GCM");
	}

	// this is call when GCM message received and generate notification
	@Override
	protected void onMessage(Context context, Intent intent) {
		// The badge count is broadcast before the payload is parsed, so it goes out even when the
		// JSON is bad.
		String count = (String) intent.getExtras().get("badge");
		Utility.sendMessageUnreadBroadcast(count, context);
		String message = "";
		// These defaults stand whenever the payload lacks the matching key.
		String title = "App Inbox";
		boolean isAdmin = false;

		// Stays null when affiliate_msg_id is absent, and is passed to the activity as null.
		String messageId = null;
		try {
			JSONObject messageObject = new JSONObject((String) intent
					.getExtras().get("data"));
			if (messageObject.has("msg"))
				message = messageObject.getString("msg");
			if (messageObject.has("app_name"))
				title = messageObject.getString("app_name");
			if (messageObject.has("affiliate_msg_id"))
				messageId = messageObject.getString("affiliate_msg_id");
			if (messageObject.has("owner")) {
				String messageBy = messageObject.getString("owner");

				/**
				 * Messages sent by admin get a default notification text
				 **/
				if (messageBy.equals(MessageBy.ADMIN)) {
					isAdmin = true;
					AIBSharedPreference.getInstance(context).setBooleanValue(
							StringConstants.PREF_NOTIFICATION_SET, true);
					message = I18N.l("default_new_message") + " "
							+ context.getString(context.getApplicationInfo().labelRes);
				} else {
					isAdmin = false;

				}
			}

		} catch (JSONException e) {

		}
		// Runs even after a JSONException, using whatever values were set before the failure.
		generateNotification(context, message, title, messageId, isAdmin);

	}

	/**
	 * This method generates Notification on Device on receiving GCM message
	 * 
	 * @param context
	 * @param message
	 * @param title
	 * @param messageId
	 * @param msgByAdmin
	 **/
	private static void generateNotification(Context context, String message,
			String title, String messageId, boolean msgByAdmin) {
		int icon = context.getApplicationInfo().icon;

		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = null;

		Intent notificationIntent = new Intent(context, NotificationActivity.class);
		notificationIntent.putExtra("put_ex_message_id", messageId);
		notificationIntent.putExtra("is_admin", msgByAdmin);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		// The request code is the current time in whole seconds; for instance 5000123 ms gives
		// 5000. The same value is the notification id below.
		PendingIntent intent = PendingIntent.getActivity(context,
				(int) (when / 1000), notificationIntent,
				PendingIntent.FLAG_ONE_SHOT);

		// Pre-Honeycomb devices use the Notification constructor; newer ones use the compat
		// builder.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			notification = new Notification(icon, message, when);
			notification.setLatestEventInfo(context, title, message, intent);
		} else {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

			builder.setContentIntent(intent).setWhen(when)
					.setContentTitle(title).setContentText(message)
					.setSmallIcon(icon).setAutoCancel(true);
			notification = builder.build();

		}

		// Auto-cancel, sound and vibration are applied on both paths.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;

		notification.defaults |= Notification.DEFAULT_VIBRATE;

		// Two pushes in the same second share this id, so the later one replaces the earlier.
		notificationManager.notify((int) (when / 1000), notification);
	}

	// This is call Once after Successful GCM Registration
	@Override
	protected void onRegistered(Context context, String registrationId) {
		String userId = AIBSharedPreference.getInstance(context)
				.getStringValue(StringConstants.PREF_USER_ID, null);
		// Without a stored user id the registration id is not sent anywhere.
		if (userId != null)
			WSUtils.registerGCMID(registrationId, userId, context);
	}

	// This is call Once after Successful GCM UnRegistration
	@Override
	protected void onUnregistered(Context context, String registrationId) {

	}

}
