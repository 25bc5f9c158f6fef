package com.fenbelix.gongfushaonv.bookshop;

import android.os.Message;
import android.view.View;

/**
 * 收藏按钮的监听器
 */
final class FavoriteToggleListener implements View.OnClickListener {
	final BookInfoActivity activity;// 书籍详细信息
	// 构造函数
	FavoriteToggleListener(BookInfoActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		String url;
		// "1" sends collect=0, anything else sends collect=3. collect must already hold a
		// query, since "&" is appended.
		if (this.activity.bookData.favorites.equals("1")) {// 书籍已经被收藏
			url = this.activity.bookData.collect + "&collect=0";
			Message msg = new Message();
			msg.what = 30;
			msg.obj = url;
			this.activity.handler.sendMessage(msg);
		} else {
			url = this.activity.bookData.collect
					+ "&collect=3";
			Message msg = new Message();
			msg.what = 30;
			msg.obj = url;
			this.activity.handler.sendMessage(msg);
		}
	}

}
