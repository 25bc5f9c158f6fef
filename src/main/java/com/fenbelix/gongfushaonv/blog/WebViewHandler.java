/*
 * Runs the UI side of WebViewActivity's workers on the thread that created the activity. Message 1
 * shows the loading dialog and 2 hides it; 3 clears stopRequested, hides the dialog and goes back
 * a page. Message 10 opens DownloadActivity with the item as the "new" extra, and 100 toasts its
 * "error" string.
 */
package com.fenbelix.gongfushaonv.blog;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.download.DownloadActivity;

final class WebViewHandler extends Handler {
	final WebViewActivity activity;

	WebViewHandler(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// While the handling thread is interrupted, every message is dropped.
		if (!Thread.currentThread().isInterrupted()) {
			switch (msg.what) {
			case 1:
				activity.loadingDialog.show();
				break;
			case 2:
				activity.loadingDialog.hide();
				break;
			case 3:
				activity.stopRequested = false;
				activity.loadingDialog.hide();
				activity.webView.goBack();
				break;
			case 10: {
				Intent intent = new Intent();
				intent.putExtra("new", msg.getData().getSerializable("dData"));
				intent.setClass(activity, DownloadActivity.class);
				activity.startActivity(intent);
				break;
			}
			case 100:
				String errMsg = msg.getData().getString("error");
				Toast.makeText(activity, errMsg, Toast.LENGTH_LONG).show();
				break;
			}
		}
		super.handleMessage(msg);
	}
}
