package com.fenbelix.gongfushaonv.bookshop;

import android.os.Bundle;
import android.view.View;

/**
 * 打开VIP书籍列表的点击监听器
 */
final class BookInfoVipClickListener implements View.OnClickListener {
	final BookInfoActivity activity;// 书籍详细信息
	// 构造函数
	BookInfoVipClickListener(BookInfoActivity arg1) {
		super();
		activity = arg1;
	}

	@Override
	public final void onClick(View paramView) {
		Bundle v_b = new Bundle();
		// getChapmixListUrl must have no query of its own, since "?bookid=" is appended; bookId 42
		// gives getChapmixListUrl + "?bookid=42". The same url is the tag.
		String v_url = activity.bookData.getChapmixListUrl + "?bookid="
				+ this.activity.bookData.bookId;
		v_b.putString("url", v_url);
		v_b.putByteArray("byteImg", this.activity.coverBytes);
		v_b.putString("author", this.activity.bookData.author);
		v_b.putString("bookid", this.activity.bookData.bookId);
		this.activity.startActivityWithFlag(v_url, this.activity,
				VIPBookListActivity.class, v_b, false);
	}
}
