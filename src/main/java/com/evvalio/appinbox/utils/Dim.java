/*
 * Keeps mutable static scaling state shared by every view. getW and getH scale reference-screen
 * pixels by the multipliers and round; for example, getW(42) with wMultiplier 1.5 gives 63. getDp
 * and getSp convert through the context's display metrics instead.
 */
package com.evvalio.appinbox.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * The 768 x 1280 reference screen that the inbox is laid out against; InboxActivity sets the
 * multipliers from the real screen.
 */
public class Dim {

	public static boolean isLandscape = false;
	public static float hReference = 1280f;
	public static float wReference = 768f;
	public static float hMultiplier = 1f;
	/**
	 * The multipliers stay 1 until InboxActivity sets them, so sizes are then plain reference
	 * pixels.
	 */
	public static float wMultiplier = 1f;

	public static int getW(int width) {
		return Math.round(width * wMultiplier);
	}

	public static int getH(int height) {
		return Math.round(height * hMultiplier);
	}

	public static int getDp(int dp, Context context) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}

	public static int getSp(int sp, Context context) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics()));
	}
}
