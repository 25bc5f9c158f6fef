/*
 * Key listener for the favorite request's loading dialog. It only writes BookInfoActivity's
 * favoriteCancelled flag and stops the request. FavoriteRequestThread reads the flag after send
 * and clears it in its finally block, so the flag is on from Back until that run ends.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.fenbelix.gongfushaonv.network.ApiRequest;

/**
 * 键位监听器
 */
final class BookInfoFavoriteCancelKeyListener implements DialogInterface.OnKeyListener {
	final BookInfoActivity activity; // 书籍详细信息
	final ApiRequest request; // 网络访问核心类

	// 构造函数
	BookInfoFavoriteCancelKeyListener(BookInfoActivity activity, ApiRequest request) {
		this.activity = activity;
		this.request = request;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// 判断KeyCode是否为返回键
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 标记在提示对话框中按下了返回键，并中止请求
			activity.favoriteCancelled = true;
			// Aborting stops the wait in send; the flag makes FavoriteRequestThread drop whatever
			// send returns.
			request.stop();
			break;
		}
		// Returns true for every key, so no key reaches the dialog's default handling.
		return true;
	}

}
