package com.fenbelix.gongfushaonv.bookshop;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 键盘取消按钮点击事件监听器
 */
final class BookInfoCancelKeyListener implements DialogInterface.OnKeyListener {

	final BookInfoActivity activity; // 书籍详细信息
	// 构造函数
	BookInfoCancelKeyListener(BookInfoActivity arg1) {
		super();
		activity = arg1;
	}

	@Override
	public final boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
		// 判断KeyCode是否为返回键
		switch (arg1) {
		// BookInfoDownloadThread reads downloadCancelled after its delay and skips the download.
		case KeyEvent.KEYCODE_BACK:
			// 标记在提示对话框中按下了返回键
			activity.downloadCancelled = true;
			break;
		}
		// Returns true for every key, so the dialog's own key handling never runs.
		return true;
	}

}
