/*
 * Sends each link navigation the WebView asks about to WebViewActivity as that activity's "url"
 * extra.
 */
package com.fenbelix.gongfushaonv.bookComment;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenbelix.gongfushaonv.blog.WebViewActivity;

final class NetWebViewClient extends WebViewClient {
	final NetCommentActivity activity;
	
	NetWebViewClient(NetCommentActivity activity) {
		this.activity = activity;
	}

	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.setClass(activity, WebViewActivity.class);

		activity.startActivity(intent);

		// Returning true tells the WebView the load was handled, so this page stays where it is.
		return true;
	}
}
