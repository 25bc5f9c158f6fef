/*
 * Hands each click on the download button to BookInfoActivity.openDownloadAddress for the activity
 * it was built with.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.view.View;

/**
 * 点击从书城下载
 */
final class BookInfoDownloadClickListener implements View.OnClickListener {
	final BookInfoActivity activity;// 书籍详细信息
	// 构造函数
	BookInfoDownloadClickListener(BookInfoActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		BookInfoActivity.openDownloadAddress(this.activity);
	}
}
