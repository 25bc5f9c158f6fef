package com.fenbelix.gongfushaonv.bookshop;

import android.os.Bundle;
import android.view.View;

/**
 * 打开VIP书籍列表的点击监听器
 */
final class BookInfoVipClickListener implements View.OnClickListener {
	final BookInfoActivity activity;// 书籍详细信息
	// 构造函数
	BookInfoVipClickListener(BookInfoActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Bundle bundle = new Bundle();
		// getChapmixListUrl must have no query of its own, since "?bookid=" is appended; bookId 42
		// gives getChapmixListUrl + "?bookid=42". The same url is the tag.
		String url = activity.bookData.getChapmixListUrl + "?bookid="
				+ this.activity.bookData.bookId;
		bundle.putString("url", url);
		bundle.putByteArray("byteImg", this.activity.coverBytes);
		bundle.putString("author", this.activity.bookData.author);
		bundle.putString("bookid", this.activity.bookData.bookId);
		this.activity.startActivityWithFlag(url, this.activity,
				VIPBookListActivity.class, bundle, false);
	}
}
