/*
 * Handles the close button of RemindDialog. Pressing shows the pressed background and text colour.
 * Releasing calls the callback with 1 if one is set, and dismisses the dialog in either case. Only
 * the branch with no callback restores the normal look before dismissing.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.view.MotionEvent;
import android.view.View;

import com.fenbelix.gongfushaonv.R;

final class RemindCloseTouchListener implements View.OnTouchListener {
	RemindCloseTouchListener(RemindDialog dialog) {
		this.dialog = dialog;
	}

	private final RemindDialog dialog;
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			dialog.closeButton.setBackgroundResource(R.drawable.del_bt_dn);
			dialog.closeButton.setTextColor(v.getResources().getColor(R.color.dialog_but_font_down));
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (dialog.callback != null) {
				dialog.callback.onResult(1);
				dialog.dismiss();
			} else {
				dialog.closeButton.setBackgroundResource(R.drawable.del_bt_normal);
				dialog.closeButton.setTextColor(v.getResources().getColor(R.color.dialog_but_font_up));
				dialog.dismiss();
			}
		}
		// Returning false leaves the event to the button itself, so its own press handling still
		// runs.
		return false;
	}
}
