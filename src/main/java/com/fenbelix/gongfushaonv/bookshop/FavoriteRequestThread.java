/*
 * Runs on its own thread. After a half-second pause it sends the favorite request and maps the
 * status to a handler message. On every exit it clears favoriteCancelled and dismisses the
 * progress dialog. Results reach the UI only through activity.handler, so nothing here touches
 * views directly.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Message;

import com.fenbelix.gongfushaonv.dialog.LoadingDialog;
import com.fenbelix.gongfushaonv.network.ApiRequest;
import com.fenbelix.gongfushaonv.network.ApiResponse;

import org.json.JSONObject;

/**
 * Sends the favorite request and posts 31 with the new state, or -5 or -6 on failure.
 */
final class FavoriteRequestThread extends Thread {
	final BookInfoActivity activity; // BookInfo类对象
	final ApiRequest request; // 请求类
	final LoadingDialog progressDialog; // 自定义ProgressDialog类对象
	// 构造函数
	FavoriteRequestThread(BookInfoActivity activity, ApiRequest request,
			LoadingDialog progressDialog) {
		super();
		this.activity = activity;
		this.request = request;
		this.progressDialog = progressDialog;
	}

	@Override
	public final void run() {
		try {
			// If the thread is interrupted, sleep throws InterruptedException, which lands in the
			// catch and posts -5.
			sleep(500L);
			ApiResponse response = this.request.send();
			// A back press during the request discards the result; finally still clears the flag
			// and dismisses the dialog.
			if (this.activity.favoriteCancelled)
				return;
			switch (response.statusCode) {
			// Status -1 is shown like an exception, as message -5.
			case -1:
				Message msg = new Message();
				msg.what = -5;
				this.activity.handler.sendMessage(msg);
				break;
			case 200:
				BalanceInfo info = null;
				try {
					info = new BalanceInfo();
					JSONObject json = new JSONObject(response.content);
					// Only "result" is read; it picks both the message text and the favorite
					// state.
					info.result = json.getString("result").toString();
				} catch (Exception e) {
					e.printStackTrace();
					info = null;
				}
				msg = new Message();
				msg.what = 31;
				msg.getData().putString(
						"ts",
						BookInfoActivity.favoriteResultMessage(Integer
								.parseInt(info.result)));
				msg.getData().putString(
						"favorites",
						BookInfoActivity.favoriteStateFor(Integer
								.parseInt(info.result)));
				this.activity.handler.sendMessage(msg);
				break;
			// Any other status goes out as -6 with the code text under "e".
			default:
				msg = new Message();
				msg.what = -6;
				// The status code is appended to the error text, so status 500 gives text ending
				// in 500.
				msg.getData().putString("e", "连接失败，错误代码：" + response.statusCode);
				this.activity.handler.sendMessage(msg);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = -5;
			this.activity.handler.sendMessage(msg);
		} finally {
			// Runs on every path, so favoriteCancelled covers only this request.
			this.activity.favoriteCancelled = false;
			progressDialog.dismiss();
		}
	}
}
