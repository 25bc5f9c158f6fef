/*
 * Holds layout sizes that start in dp and are scaled to pixels once, by the first Activity passed
 * to init. Until then density is 1. The conversion helpers use the same density.
 */
package com.fenbelix.gongfushaonv.db;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

public final class ScreenScale {
	private static boolean initialized = false;
	public static int tinyGap = 4;
	public static int smallGap = 8;
	public static int gap = 20;
	public static int spacing = 20;
	public static int margin = 20;
	public static int padding = 20;
	public static int largeSize = 50;
	public static float density = 1F;

	public static int dpToPx(int dp) {
		return (int) (dp * density);
	}

	public static void init(Activity activity) {
		if (!initialized) {
			initialized = true;
			DisplayMetrics dm = new DisplayMetrics();
			Display display = activity.getWindowManager().getDefaultDisplay();
			display.getMetrics(dm);
			density = dm.density;
			// Compound assignment truncates: largeSize 50 at density 1.5 becomes 75, and tinyGap 4
			// at density 1.33 becomes 5.
			largeSize *= density;
			padding *= density;
			margin *= density;
			spacing *= density;
			gap *= density;
			smallGap *= density;
			tinyGap *= density;
		}
	}

	public static int pxToDp(int px) {
		// Rounds rather than truncates: 31 px at density 1.5 gives 21 dp.
		return Math.round(px / density);
	}
}
