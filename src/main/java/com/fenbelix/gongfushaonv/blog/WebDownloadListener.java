/*
 * Runs when the WebView starts a file download. The guessed file name is split into title and type
 * and packed into a new DownloadItem, which is posted to the activity's handler rather than
 * downloaded here.
 */
package com.fenbelix.gongfushaonv.blog;

import android.os.Message;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.fenbelix.gongfushaonv.download.DownloadItem;

/**
 * File downloads started from a page: the file is queued as a DownloadItem and WebViewHandler
 * (message 10) opens DownloadActivity with it, as BookDownloadThread does for the SSO link.
 */
final class WebDownloadListener implements DownloadListener {
	final WebViewActivity activity;

	WebDownloadListener(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		// "name.ext": title before the last dot, type after it
		String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
		// For a.tar.gz the name is a.tar and the type is gz. For .cfg, dot is 0, so the whole name
		// stays and the type is empty.
		int dot = fileName.lastIndexOf('.');

		DownloadItem newItem = new DownloadItem();
		newItem.name = dot > 0 ? fileName.substring(0, dot) : fileName;
		newItem.extension = dot > 0 ? fileName.substring(dot + 1) : "";
		newItem.size = (int) contentLength;
		newItem.url = url;
		// State 1 is running in DownloadItem's state codes.
		newItem.state = 1;
		newItem.category = -1;
		newItem.mode = 1;

		Message msg = new Message();
		msg.what = 10;
		msg.getData().putSerializable("dData", newItem);
		activity.handler.sendMessage(msg);
	}
}
