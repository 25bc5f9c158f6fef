/*
 * Static factory for list separators. The private constructor keeps the class from being
 * instantiated.
 */
package com.fenbelix.gongfushaonv.panel;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Divider drawables for the panel lists.
 */
final class DrawableUtils {

	private DrawableUtils() {
	}

	/**
	 * A 1 px grey line for ListView.setDivider. Its intrinsic height is 1, so ListView takes a
	 * divider height of 1 px (a ColorDrawable would report -1).
	 */
	static Drawable createDivider() {
		GradientDrawable divider = new GradientDrawable();
		divider.setShape(GradientDrawable.RECTANGLE);
		// Opaque grey: alpha 0xFF, and 0xBB in each colour channel.
		divider.setColor(0xFFBBBBBB);
		divider.setSize(1, 1);
		return divider;
	}
}
