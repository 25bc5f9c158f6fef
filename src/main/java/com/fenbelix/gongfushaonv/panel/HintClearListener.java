package com.fenbelix.gongfushaonv.panel;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.fenbelix.gongfushaonv.db.AppUtils;

/**
 * A touch listener which clear hint of EditText when user first touch the text field.
 *
 */
public final class HintClearListener implements View.OnTouchListener {

	/**
	 * Clears the hint only on ACTION_DOWN, and only for EditText views.
	 */
	public final boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN && v instanceof EditText) {
			EditText edit = (EditText) v;
			CharSequence hint = edit.getHint();
			if (AppUtils.isNotEmpty(hint))	edit.setHint("");
		}
		// Returning false lets the EditText still handle the touch, so it gets focus and the
		// cursor.
		return false;
	}
}
