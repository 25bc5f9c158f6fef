/*
 * Reacts only to message -9999, which opens WebViewActivity through
 * BaseActivity.startLoadingActivity from the menu dialog's activity with a fixed settings page.
 * Every message then goes on to the default Handler handling.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.os.Handler;
import android.os.Message;

import com.fenbelix.gongfushaonv.BaseActivity;
import com.fenbelix.gongfushaonv.blog.WebViewActivity;

final class WeiboSettingHandler extends Handler {
	WeiboSettingHandler(PutTouchListener owner) {
		this.owner = owner;
	}
	
	private final PutTouchListener owner;
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case -9999:// 微博通知
			BaseActivity.startLoadingActivity(owner.menuDialog.activity, WebViewActivity.class, "http://read.reader.example/mobile/weibosetting");
			break;
		}
		super.handleMessage(msg);
	}
}
