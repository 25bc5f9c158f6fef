package com.fenbelix.gongfushaonv.panel;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener which consume touch events.
 *
 */
public final class ConsumeTouchListener implements View.OnTouchListener {

	public final boolean onTouch(View v, MotionEvent event) {
		// Returning true keeps touches from reaching views under the panel.
		return true;
	}
}
