/*
 * The thread waits half a second, sends, and checks requestCancelled before acting on the answer.
 * The finally block then clears the flag and dismisses the dialog on every path. Only
 * bookData.size is written from this thread; the download itself starts later on the handler's
 * thread.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Message;

import com.fenbelix.gongfushaonv.dialog.LoadingDialog;
import com.fenbelix.gongfushaonv.network.ApiRequest;
import com.fenbelix.gongfushaonv.network.ApiResponse;

import org.json.JSONObject;

/**
 * Sends the request for a url confirmed in the buy dialog (message 10). A 200 answer is a download
 * descriptor: its "size" goes into bookData and "downurl" is downloaded through startDownload on
 * the UI thread. Failures post -5, -6 or -4 to the activity's handler.
 */
final class RequestThread extends Thread {
	final BookInfoActivity activity; // 书籍详细信息
	final ApiRequest request; // 网络访问核心类
	final LoadingDialog progressDialog; // 自定义对话框

	// 构造函数
	RequestThread(BookInfoActivity activity, ApiRequest request, LoadingDialog progressDialog) {
		super();
		this.activity = activity;
		this.request = request;
		this.progressDialog = progressDialog;
	}

	@Override
	public final void run() {
		try {
			sleep(500L);
			ApiResponse response = this.request.send();
			// BookInfoRequestCancelKeyListener sets requestCancelled on Back; the result is then dropped.
			if (this.activity.requestCancelled)
				return;
			switch (response.statusCode) {
			// Status -1 posts message -5, while an exception posts -4, so the two failures stay
			// apart.
			case -1:
				Message msg = new Message();
				msg.what = -5;
				this.activity.handler.sendMessage(msg);
				break;
			case 200:
				JSONObject json = new JSONObject(response.content);
				// getString throws when downurl or size is missing, which lands in the catch as -4
				// and skips startDownload. url is final so that the anonymous Runnable can capture
				// it.
				final String url = json.getString("downurl");
				this.activity.bookData.size = json.getString("size");
				// startDownload shows a dialog, so it has to run on the UI thread.
				this.activity.handler.post(new Runnable() {
					@Override
					public void run() {
						BookInfoActivity.startDownload(activity, url);
					}
				});
				break;
			default:
				msg = new Message();
				msg.what = -6;
				msg.getData().putString("e", "连接失败，错误代码：" + response.statusCode);
				this.activity.handler.sendMessage(msg);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = -4;
			this.activity.handler.sendMessage(msg);
		} finally {
			// Runs on every path, so requestCancelled covers only this request.
			this.activity.requestCancelled = false;
			progressDialog.dismiss();
		}
	}
}
