/*
 * Dialog callback: on result 0 it posts code 10 with the stored url to the activity's handler, so
 * the url is requested on that handler's thread. Any other result does nothing.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Message;

import com.fenbelix.gongfushaonv.dialog.RemindResultListener;

/**
 * 提醒对话框确认后打开链接的回调
 */
final class BookInfoReadCallback implements RemindResultListener {
	final BookInfoHandler handler;// 处理消息的handler
	final String url;// url
	// 构造函数
	BookInfoReadCallback(BookInfoHandler arg1, String arg2) {
		super();
		handler = arg1;
		url = arg2;
	}

	@Override
	public final void onResult(int arg1) {
		if (arg1 == 0) {
			// 把链接发送到handler
			Message msg = new Message();
			msg.what = 10;
			msg.obj = this.url;
			this.handler.activity.handler.sendMessage(msg);
		}
	}
}
