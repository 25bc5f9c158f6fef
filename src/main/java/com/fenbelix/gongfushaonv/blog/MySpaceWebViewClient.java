/*
 * Intercepts every link in the MySpace page and opens it in WebViewActivity under the "url" extra;
 * returning true keeps this web view on its current page.
 */
package com.fenbelix.gongfushaonv.blog;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class MySpaceWebViewClient extends WebViewClient {
	final MySpaceActivity activity;

	MySpaceWebViewClient(MySpaceActivity activity) {
		this.activity = activity;
	}

	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.setClass(activity, WebViewActivity.class);
		activity.startActivity(intent);
		return true;
	}
}
