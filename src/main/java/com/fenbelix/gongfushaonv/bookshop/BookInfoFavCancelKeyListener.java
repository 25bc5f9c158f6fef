package com.fenbelix.gongfushaonv.bookshop;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.fenbelix.gongfushaonv.network.ApiRequest;

/**
 * 对话框返回键监听器，按下时中止网络请求
 */
final class BookInfoFavCancelKeyListener implements
		DialogInterface.OnKeyListener {
	final BookInfoActivity activity;
	final ApiRequest request;

	// 构造函数
	BookInfoFavCancelKeyListener(BookInfoActivity arg1, ApiRequest arg2) {
		super();
		activity = arg1;
		request = arg2;
	}

	@Override
	public final boolean onKey(DialogInterface d, int keycode, KeyEvent ke) {
		switch (keycode) {
		case KeyEvent.KEYCODE_BACK:
			// Back sets requestCancelled and aborts the request; every key is consumed, since true
			// is returned.
			this.activity.requestCancelled = true;
			this.request.stop();
			break;
		}
		return true;
	}

}
