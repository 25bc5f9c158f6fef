/*
 * Dialog callback: on result 0 it posts code 82 to the activity's handler to run
 * requestBuyPhaseTwo again. Other results are ignored.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Message;

import com.fenbelix.gongfushaonv.dialog.RemindResultListener;

/**
 * 提醒对话框确认后重新加载的回调
 */
final class BookInfoRetryCallback implements RemindResultListener {
	final BookInfoHandler handler;// 处理消息的handler
	// 构造函数
	BookInfoRetryCallback(BookInfoHandler arg1) {
		super();
		handler = arg1;
	}

	@Override
	public final void onResult(int arg2) {
		if (arg2 == 0) {
			Message msg = new Message();
			msg.what = 82;
			handler.activity.handler.sendMessage(msg);
		}
	}

}
