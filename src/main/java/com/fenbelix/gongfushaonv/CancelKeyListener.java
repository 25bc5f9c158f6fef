/*
 * Back key on the static loading dialog sets BaseActivity.loadCancelled for UrlLaunchTask. All
 * keys are consumed, so the dialog stays until the task dismisses it.
 */
package com.fenbelix.gongfushaonv;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * <strong>CancelKeyListener</strong> 加载页面的返回键监听器
 */
final class CancelKeyListener implements DialogInterface.OnKeyListener {

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			BaseActivity.loadCancelled = true;
		return true;
	}

}
