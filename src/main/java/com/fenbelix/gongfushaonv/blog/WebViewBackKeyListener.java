/*
 * Key listener for the loading dialog. Back stops the current load and sets stopRequested, and
 * returning false also leaves the key to the dialog's own handling.
 */
package com.fenbelix.gongfushaonv.blog;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class WebViewBackKeyListener implements DialogInterface.OnKeyListener {
	final WebViewActivity activity;

	WebViewBackKeyListener(WebViewActivity activity) {
		this.activity = activity;
	}

	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.webView.stopLoading();
			activity.stopRequested = true;
		}
		return false;
	}
}
