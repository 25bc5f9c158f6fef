/*
 * Back on WebViewActivity's download dialog sets the activity's cancelled flag and stops the
 * request, so the thread running the request reads the flag from the activity.
 */
package com.fenbelix.gongfushaonv.blog;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.fenbelix.gongfushaonv.network.ApiRequest;

final class DownloadCancelKeyListener implements DialogInterface.OnKeyListener {
	final WebViewActivity activity;
	final ApiRequest request;

	DownloadCancelKeyListener(WebViewActivity activity, ApiRequest request) {
		this.activity = activity;
		this.request = request;
	}

	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The flag is set before stop(), so it is already on when the aborted request returns.
			activity.cancelled = true;
			request.stop();
		}
		// Consumes every key, so the dialog stays up until BookDownloadThread dismisses it in its
		// finally block.
		return true;
	}
}
