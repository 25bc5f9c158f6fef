/*
 * Marks a pending book download as cancelled when back is pressed in the loading dialog;
 * BookInfoDownloadThread reads the flag after its one-second wait.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 键盘取消按钮点击事件监听器
 */
final class BookInfoCancelKeyListener implements DialogInterface.OnKeyListener {

	final BookInfoActivity activity; // 书籍详细信息
	// 构造函数
	BookInfoCancelKeyListener(BookInfoActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// 判断KeyCode是否为返回键
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 标记在提示对话框中按下了返回键
			activity.downloadCancelled = true;
			break;
		}
		// Returning true for every key consumes it, so the dialog does not act on back by itself.
		return true;
	}

}
