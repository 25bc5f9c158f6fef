/*
 * Performs the same request-then-navigate sequence as ConnectFinishThread, with two differences:
 * the target activity is started with FLAG_ACTIVITY_REORDER_TO_FRONT, and the constructor takes no
 * finish flag. Results other than 200 are posted to BaseActivity.messageHandler. The loading
 * dialog is dismissed and cancelRequested is cleared on every path.
 */
package com.fenbelix.gongfushaonv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.dialog.LoadingDialog;
import com.fenbelix.gongfushaonv.network.ApiRequest;
import com.fenbelix.gongfushaonv.network.ApiResponse;

final class ConnectThread extends Thread {
	ConnectThread(BaseActivity activity, ApiRequest request, Bundle bundle, Context context, Class targetClass, LoadingDialog progressDialog) {
		this.activity = activity;
		this.request = request;
		this.bundle = bundle;
		this.context = context;
		this.targetClass = targetClass;
		// The constructor always stores false here, so after a 200 response the calling activity
		// stays open.
		this.finishAfter = false;
		this.progressDialog = progressDialog;
	}
	
	private final BaseActivity activity;
	private final ApiRequest request;
	private final boolean finishAfter;
	private final Bundle bundle;
	private final Context context;
	private final Class targetClass;
	private final LoadingDialog progressDialog;
	public final void run() {
		try {
			// Waits half a second before sending. An interrupt during this wait lands in the catch
			// block and is reported as what 2.
			sleep(500);
			
			// 发出请求，并获得服务器返回的信息
			ApiResponse response = request.send();
			
			// 如果已经中断请求，则取消连接状态和可用内容
			if (activity.cancelRequested)
				return;

			// Logged only when the request was not cancelled. Status, message and body are
			// concatenated into one log line.
			Logger.info("=openHttpConnection=", "statusCode = " + response.statusCode + 
					"errorMessage = " + response.message + 
					"content = " + response.content);

			switch (response.statusCode) {
			case 200:
				bundle.putString("jsonResult", response.content);

				final Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(context, targetClass);
				// REORDER_TO_FRONT brings an existing instance of targetClass in the task forward
				// instead of stacking a new one. That instance then receives this intent, with
				// jsonResult, through onNewIntent.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				activity.startActivity(intent);
				if (finishAfter)
					activity.finish();
				break;
			case -1:
				final Message connectFailed = new Message();
				connectFailed.what = 1;
				BaseActivity.messageHandler.sendMessage(connectFailed);
				break;
			// Any status other than 200 or -1 produces what 100, with the code appended to the
			// error text.
			default:
				final Message message = new Message();
				message.what = 100;
				message.getData().putString("error", "连接失败，错误代码：" + response.statusCode);
				BaseActivity.messageHandler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			final Message message = new Message();
			message.what = 2;
			BaseActivity.messageHandler.sendMessage(message);
		} finally {
			// Cleared on the cancelled path too, so the next request starts with no pending
			// cancel.
			activity.cancelRequested = false;
			progressDialog.dismiss();
		}
	}
}
