/*
 * Decides where a tapped link goes: the SSO download endpoint starts a book download, and anything
 * else loads through loadPage. Returning true always keeps WebView from navigating on its own.
 */
package com.fenbelix.gongfushaonv.blog;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.dialog.LoadingDialog;
import com.fenbelix.gongfushaonv.network.ApiRequest;

final class WebViewUrlClient extends WebViewClient {
	final WebViewActivity activity;

	WebViewUrlClient(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.debug("WebViewActivity", "url=" + url);
		int start = url.indexOf("?");
		// Only URLs with a query compare the part before '?', e.g. "A?id=5" compares "A". A '?' at
		// index 0, or none at all, means an ordinary page load.
		if (start > 0) {
			String strUrl = url.substring(0, start);
			if (strUrl.equals("http://portal.example/api/olread/sso/wap2client.j")) {
				ApiRequest request = new ApiRequest(activity, url);

				final LoadingDialog dialog = new LoadingDialog(activity);
				dialog.show();

				// The dialog is shown here and dismissed by BookDownloadThread's finally block.
				dialog.setOnKeyListener(new DownloadCancelKeyListener(activity,
						request));
				new BookDownloadThread(activity, request, dialog)
						.start();
			} else {
				activity.loadPage(view, url);
			}
		} else {
			activity.loadPage(view, url);
		}
		return true;
	}
}
