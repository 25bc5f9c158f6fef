/*
 * Shared handler that turns worker results into feedback on BaseActivity.appContext. Code 100
 * toasts the "error" string from the data, and codes 1 and 2 show fixed connection and
 * unknown-error toasts. Code 111 opens a RechargeDialog with the "content" string; other codes
 * show nothing.
 */
package com.fenbelix.gongfushaonv;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.dialog.RechargeDialog;

/**
 * <strong>MessageHandler</strong> 为Activitiy类提供向用户显示Toast消息的功能
 */

final class MessageHandler extends Handler {

	@Override
	public final void handleMessage(Message msg) {

		Bundle data;
		switch (msg.what) {
		case 100:
			data = msg.getData();
			final String content = data.getString("error");
			Toast.makeText(BaseActivity.appContext, content, Toast.LENGTH_LONG)
					.show();
			break;
		case 1:
			Toast.makeText(BaseActivity.appContext, "服务器连接失败，请稍后再试",
					Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(BaseActivity.appContext, "未知错误，请再次尝试连接",
					Toast.LENGTH_LONG).show();
			break;

		case 111:
			Bundle bundle = msg.getData();
			final String code = bundle.getString("content");
			new RechargeDialog(BaseActivity.appContext, code).show();
			break;

		}
		super.handleMessage(msg);
	}

}
