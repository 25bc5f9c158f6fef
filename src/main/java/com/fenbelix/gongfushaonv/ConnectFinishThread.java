/*
 * Runs one ApiRequest off the UI thread and turns its ApiResponse into either a screen change or
 * an error message. After a half-second pause it sends the request. On status 200 it adds the body
 * to the caller's Bundle and starts targetClass with it, and it can also finish the calling
 * activity. Every other outcome is sent as a Message to the static BaseActivity.messageHandler,
 * keyed by what. The finally block always clears activity.cancelRequested and dismisses the
 * loading dialog, so the activity can set that flag while the request runs and rely on it being
 * reset.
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

final class ConnectFinishThread extends Thread {
	/**
	 * finishAfter decides whether the launching activity is closed after a successful response.
	 * The bundle is written into by run, so a caller that keeps a reference to it will see the
	 * added jsonResult key.
	 */
	ConnectFinishThread(BaseActivity activity, ApiRequest request, Bundle bundle, Context context, Class targetClass, boolean finishAfter, LoadingDialog progressDialog) {
		this.activity = activity;
		this.request = request;
		this.bundle = bundle;
		this.context = context;
		this.targetClass = targetClass;
		this.finishAfter = finishAfter;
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
			sleep(500);
			
			// 发出请求，并获得服务器返回的信息
			ApiResponse response = request.send();
			
			// 如果已经中断请求，则取消连接状态和可用内容
			if (activity.cancelRequested)
				return;
			
			// Reached only when no cancel was requested. The early return above still runs the
			// finally block, so the flag is cleared and the dialog dismissed either way.
			Logger.info("=openHttpConnection=", "statusCode = " + response.statusCode + 
					"errorMessage = " + response.message + 
					"content = " + response.content);

			switch (response.statusCode) {
			case 200:
				// The raw response body goes to the next screen as the string extra jsonResult,
				// alongside whatever the caller already put in the bundle.
				bundle.putString("jsonResult", response.content);
				
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(context, targetClass);
				activity.startActivity(intent);
				if (finishAfter)
					activity.finish();
				break;
			case -1:
				final Message connectFailed = new Message();
				connectFailed.what = 1;
				BaseActivity.messageHandler.sendMessage(connectFailed);
				break;
			// Any other status, such as 404, is reported as what 100, with an error string in the
			// message data that ends in the status code itself.
			default:
				final Message message = new Message();
				message.what = 100;
				message.getData().putString("error", "连接失败，错误代码：" + response.statusCode);
				BaseActivity.messageHandler.sendMessage(message);
			}
		} catch (Exception e) {
			// An exception from the sleep, the request or the launch is reported as what 2. The
			// thread does not rethrow it.
			e.printStackTrace();
			final Message message = new Message();
			message.what = 2;
			BaseActivity.messageHandler.sendMessage(message);
		} finally {
			activity.cancelRequested = false;
			progressDialog.dismiss();
		}
	}
}
