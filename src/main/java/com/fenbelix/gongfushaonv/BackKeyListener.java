/*
 * Loading-dialog key listener: on the back key it sets backPressed on its BaseActivity so that
 * activity's UrlLoadTask skips the launch. It consumes every key.
 */
package com.fenbelix.gongfushaonv;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * <strong>BackKeyListener</strong> loading页面的退出按钮监听器
 */
final class BackKeyListener implements android.content.DialogInterface.OnKeyListener {

	final BaseActivity activity;

	BackKeyListener(BaseActivity baseActivity) {
		activity = baseActivity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			activity.backPressed = true;
		// Returning true for every key means back never closes the dialog by itself.
		return true;
	}

}
