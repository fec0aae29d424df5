/*
 * Static helpers for the inbox: lookups and removal on org.json message arrays, storing and
 * broadcasting the unread count, and loading scaled images from assets.
 */
package com.evvalio.appinbox.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utility {

	/**
	 * @return true when a message with that "id" is in the list
	 */
	public static boolean hasMessage(JSONArray messages, String id) {
		// A linear scan that skips entries which are not objects or lack an "id". id must not be
		// null, since equals is called on it.
		for (int i = 0; i < messages.length(); i++) {
			JSONObject message = messages.optJSONObject(i);
			if (message != null && id.equals(message.optString("id", null))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return a new list without the entry at index
	 */
	public static JSONArray removeFromJSONArray(int index, JSONArray array) {
		// Copies every other entry into a new array, so the caller must replace its own reference.
		// Removing index 1 from [a, b, c] gives [a, c]; an index outside the array returns a full
		// copy.
		JSONArray result = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			if (i != index) {
				result.put(array.opt(i));
			}
		}
		return result;
	}

	/**
	 * Stores the unread count and broadcasts it for the host app's badge.
	 */
	public static void sendMessageUnreadBroadcast(String count, Context context) {
		// Stored before the broadcast, so a receiver that reads the preference sees the new count.
		AIBSharedPreference.getInstance(context).setStringValue(StringConstants.PREF_UNREAD_COUNT, count);
		Intent intent = new Intent(StringConstants.BC_EVENT_UPDATE_READ_COUNT);
		intent.putExtra(StringConstants.PUT_EX_UNREAD_COUNT, count);
		// Any receiver registered for this action gets the count as a string extra.
		context.sendBroadcast(intent);
	}

	/**
	 * @return the image of the SDK's assets scaled to width x height, or null when it can't be read
	 */
	public static Drawable getDrawableImage(String fileName, Context context, int width, int height) {
		try {
			InputStream in = context.getAssets().open(fileName);
			// decodeStream returns null for an unreadable image; createScaledBitmap then throws,
			// and the catch returns null.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// Scaled with filtering to exactly width by height, so the aspect ratio is not kept.
			return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
		} catch (Exception e) {
			return null;
		}
	}
}
