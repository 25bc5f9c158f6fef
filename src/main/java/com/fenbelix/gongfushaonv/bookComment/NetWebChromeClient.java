/*
 * Drives NetCommentActivity's shared loadingDialog from the WebView's load progress.
 */
package com.fenbelix.gongfushaonv.bookComment;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

final class NetWebChromeClient extends WebChromeClient {
	final NetCommentActivity activity;

	NetWebChromeClient(NetCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		// The first callback only creates the dialog; later callbacks show it below 100 and
		// dismiss it at 100. For example, progress 10 creates the dialog, 40 shows it and 100
		// dismisses it.
		if (activity.loadingDialog == null) {
			activity.loadingDialog = new LoadingDialog(activity);
		} else {
			if (newProgress == 100) {
				if (activity.loadingDialog.isShowing()) {
					activity.loadingDialog.dismiss();
				}
			} else {
				if (!activity.loadingDialog.isShowing()) {
					activity.loadingDialog.show();
				}
			}
		}

		super.onProgressChanged(view, newProgress);

	}
}
