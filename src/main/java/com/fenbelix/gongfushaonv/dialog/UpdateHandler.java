/*
 * Receives LoginManager results for the update button: message what -9999 shows a ConfirmDialog
 * saying the app is the latest version, and every other message goes only to the base Handler.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.os.Handler;
import android.os.Message;

final class UpdateHandler extends Handler {

	final UpdateTouchListener listener;
	
	
	UpdateHandler(UpdateTouchListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case -9999:
				new ConfirmDialog(listener.menuDialog.activity, new Handler(), "提示信息","您当前是最新版本！",1).show();
				break;
			default:
				break;
		}
		super.handleMessage(msg);
	}

}
