package com.fenbelix.gongfushaonv.bookshop;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.fenbelix.gongfushaonv.network.ApiRequest;

/**
 * 键位监听器
 */
final class BookInfoNetCancelKeyListener implements DialogInterface.OnKeyListener {
	final BookInfoActivity activity; // 书籍详细信息
	final ApiRequest request; // 网络访问核心类

	// 构造函数
	BookInfoNetCancelKeyListener(BookInfoActivity arg1, ApiRequest arg2) {
		this.activity = arg1;
		this.request = arg2;
	}

	@Override
	public final boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
		// 判断KeyCode是否为返回键
		switch (arg1) {
		case KeyEvent.KEYCODE_BACK:
			// 标记在提示对话框中按下了返回键，并中止请求
			activity.favoriteCancelled = true;
			// Aborting stops the wait in send; the flag makes FavoritesCheckThread drop whatever
			// send returns.
			request.stop();
			break;
		}
		// Returns true for every key, so no key reaches the dialog's default handling.
		return true;
	}

}
