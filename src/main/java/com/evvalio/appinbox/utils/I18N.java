/*
 * Holds a fixed English lookup table, filled once in the static block. l returns the text for a
 * key; for a key not in the table it returns the key itself, so a missing entry shows its key on
 * screen instead of failing. For example, l("settings_title") gives "Settings" and l("x") gives
 * "x".
 */
package com.evvalio.appinbox.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's English texts by key; an unknown key gives the key itself.
 */
public class I18N {

	/**
	 * Written only during class initialization and read only afterwards.
	 */
	private static final Map<String, String> TEXTS = new HashMap<String, String>();

	static {
		TEXTS.put("inbox_unavailable", "The inbox is not available yet. Please try again later.");
		TEXTS.put("no_messages_notice", "You have no messages.");
		TEXTS.put("previous_button", "Previous");
		TEXTS.put("next_button", "Next");
		TEXTS.put("close_option", "Close");
		TEXTS.put("reply_option", "Reply");
		TEXTS.put("ad_feedback", "Ad feedback");
		TEXTS.put("share_option", "Share");
		TEXTS.put("delete_option", "Delete");
		TEXTS.put("delete_toast", "Message deleted");
		TEXTS.put("settings_option", "Settings");
		TEXTS.put("privacypolicy_option", "Privacy policy");
		TEXTS.put("default_new_message", "You have a new message from");
		TEXTS.put("settings_title", "Settings");
		TEXTS.put("notification_option", "Notifications");
		TEXTS.put("opt_out_option", "Opt out");
	}

	public static String l(String key) {
		String text = TEXTS.get(key);
		return text == null ? key : text;
	}
}
