/*
 * Both references are fixed at construction, so each listener belongs to one dialog and one
 * request. The flag is set on the activity, not on the listener, so it is shared with whatever
 * reads cancelRequested there.
 */
package com.fenbelix.gongfushaonv;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.fenbelix.gongfushaonv.network.ApiRequest;

/**
 * The back key on the loading dialog stops the running request and leaves the page open.
 */
final class FinishRequestCancelListener implements DialogInterface.OnKeyListener {
	FinishRequestCancelListener(BaseActivity activity, ApiRequest request) {
		this.activity = activity;
		this.request = request;
	}

	private final BaseActivity activity;
	private final ApiRequest request;
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// 按下 后退键 中断连接
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Set before stopping, so the connect thread skips the result once send() returns.
			activity.cancelRequested = true;
			request.stop();
		}
		
		// 按后退键时，只取消请求，并不返回上一页
		return true;
	}
}
