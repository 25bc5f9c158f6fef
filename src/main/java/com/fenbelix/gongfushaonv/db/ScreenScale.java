package com.fenbelix.gongfushaonv.db;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

public final class ScreenScale {
	private static boolean initialized = false;
	public static int tinyGap = (int) 4;
	public static int smallGap = (int) 8;
	public static int gap = (int) 20;
	public static int spacing = (int) 20;
	public static int margin = (int) 20;
	public static int padding = (int) 20;
	public static int largeSize = (int) 50;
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
		return Math.round(px / density);
	}
}
