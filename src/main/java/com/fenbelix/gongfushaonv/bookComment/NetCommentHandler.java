/*
 * Handles messages sent through NetCommentActivity's handler, including those from its MenuDialog.
 */
package com.fenbelix.gongfushaonv.bookComment;

import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;

final class NetCommentHandler extends Handler {
	final NetCommentActivity activity;
	
	NetCommentHandler(NetCommentActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case -9999:
			// On code -9999, all WebView cookies are cleared before the notes page is reopened, so
			// that page loads without the old cookies.
			CookieManager.getInstance().removeAllCookie();
			activity.startUrlActivity(activity, NetCommentActivity.class, "http://www.novelsite.example/mobile/notes/");
			break;
		}

		super.handleMessage(msg);
	}
}
