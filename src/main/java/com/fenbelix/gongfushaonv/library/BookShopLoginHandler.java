/*
 * Handles the result of the login that BookShopClickListener starts. On a message whose what is
 * -9999, it opens BookShopActivity with the main shop URL and an empty Bundle, the same call the
 * listener makes when already logged in. It ignores other values.
 */
package com.fenbelix.gongfushaonv.library;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.bookshop.BookShopActivity;

/**
 * 用于处理书城登陆的结果
 */
final class BookShopLoginHandler extends Handler {
	
	final BookShopClickListener owner;
	
	BookShopLoginHandler(BookShopClickListener owner) {
		this.owner = owner;
	}

	/**
	 * Created in onClick on the UI thread, so the activity start below runs on that thread.
	 */
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// 跳转到书城
		case -9999:
			String bookShopUrl = owner.activity.getString(R.string.n_bookshop_main_url);
			Bundle bundle = new Bundle();
			owner.activity.startActivityWithBundle(bookShopUrl, owner.activity, BookShopActivity.class, bundle);
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
