/*
 * Posts message 1, which shows the loading dialog, then steps the activity's web view back one
 * page; exceptions are only printed.
 */
package com.fenbelix.gongfushaonv.blog;

final class GoBackThread extends Thread {
	final WebViewActivity activity;

	GoBackThread(WebViewActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		try {
			activity.handler.sendEmptyMessage(1);
			activity.webView.goBack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
