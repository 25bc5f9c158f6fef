/*
 * Pairs with RequestThread. This listener sets requestCancelled and aborts the request, and the
 * thread checks the flag once send returns and clears it in its finally block. Back is the only
 * key that acts.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.fenbelix.gongfushaonv.network.ApiRequest;

/**
 * 对话框返回键监听器，按下时中止网络请求
 */
final class BookInfoRequestCancelKeyListener implements
		DialogInterface.OnKeyListener {
	final BookInfoActivity activity;
	final ApiRequest request;

	// 构造函数
	BookInfoRequestCancelKeyListener(BookInfoActivity activity, ApiRequest request) {
		super();
		this.activity = activity;
		this.request = request;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		switch (keyCode) {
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
