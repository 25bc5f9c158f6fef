/*
 * Hides the activity's choices on every touch and returns false, so the touched view still handles
 * the event.
 */
package com.fenbelix.gongfushaonv.library;

import android.view.MotionEvent;
import android.view.View;

final class DetailTouchListener implements View.OnTouchListener {
	final DetailActivity activity;

	DetailTouchListener(DetailActivity activity) {
		this.activity = activity;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		activity.hideChoices();
		return false;
	}
}
