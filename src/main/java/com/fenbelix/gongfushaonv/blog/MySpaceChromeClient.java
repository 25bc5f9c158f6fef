/*
 * Drives the MySpace loading dialog from page progress. The first callback only creates the
 * dialog; later ones show it below 100 and dismiss it at 100. For example, progress 10, 40, 100
 * creates, shows, then dismisses it.
 */
package com.fenbelix.gongfushaonv.blog;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

final class MySpaceChromeClient extends WebChromeClient {
	final MySpaceActivity activity;

	MySpaceChromeClient(MySpaceActivity activity) {
		this.activity = activity;
	}

	public final void onProgressChanged(WebView view, int progress) {
		if (activity.loadingDialog == null) {
			activity.loadingDialog = new LoadingDialog(activity);
		} else {
			if (progress == 100) {
				if (activity.loadingDialog.isShowing()) {
					activity.loadingDialog.dismiss();
				}
			} else {
				if (!activity.loadingDialog.isShowing()) {
					activity.loadingDialog.show();
				}
			}
		}

		super.onProgressChanged(view, progress);
	}
}
