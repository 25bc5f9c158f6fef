/*
 * Handles the OK button of RemindDialog. The look switches on press and is restored on release. On
 * release it passes 0 to the callback if one is set; otherwise it dismisses the dialog and starts
 * a QuitThread, which logs out and finishes the activity.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.view.MotionEvent;
import android.view.View;

import com.fenbelix.gongfushaonv.R;

final class RemindOkTouchListener implements View.OnTouchListener {
	RemindOkTouchListener(RemindDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Package-visible so QuitThread can reach the dialog's activity.
	 */
	final RemindDialog dialog;
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			dialog.okButton.setBackgroundResource(R.drawable.del_bt_dn);
			dialog.okButton.setTextColor(0xFFF4F3F2);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			dialog.okButton.setBackgroundResource(R.drawable.del_bt_normal);
			dialog.okButton.setTextColor(0xFF824600);
			if (dialog.callback != null) {
				dialog.callback.onResult(0);
				dialog.dismiss();
			} else {
				dialog.dismiss();
				// 没有回调时退出程序
				new QuitThread(this).start();
			}
		}
		return false;
	}
}
