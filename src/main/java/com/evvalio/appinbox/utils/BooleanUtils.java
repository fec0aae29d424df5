/*
 * Converts between booleans and the web service's int flags: toBoolean(2) is true, and toInt
 * returns only 0 or 1.
 */
package com.evvalio.appinbox.utils;

/**
 * The web service's int flags: 0 is false, anything else true.
 */
public class BooleanUtils {

	public static boolean toBoolean(int value) {
		return value != 0;
	}

	public static int toInt(boolean value) {
		return value ? 1 : 0;
	}
}
