/*
 * Logs every progress value. At 100 it posts 3 when a stop was requested, which makes the handler
 * go back a page, and 2 otherwise, which only hides the loading dialog.
 */
package com.fenbelix.gongfushaonv.blog;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fenbelix.gongfushaonv.db.Logger;

final class WebViewChromeClient extends WebChromeClient {
	final WebViewActivity activity;

	WebViewChromeClient(WebViewActivity activity) {
		this.activity = activity;
	}

	public final void onProgressChanged(WebView view, int progress) {

		Logger.debug("WebProgress", "progress = " + progress);
		if (progress == 100) {

			if (activity.stopRequested) {
				activity.handler.sendEmptyMessage(3);
			} else {
				activity.handler.sendEmptyMessage(2);
			}
		}
		super.onProgressChanged(view, progress);
	}
}
