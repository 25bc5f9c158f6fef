/*
 * Receives messages from the LoginManager started by BookShopButtonListener. Message -9999 opens
 * the bookshop main URL exactly as the logged-in branch of that listener does, and every other
 * code is ignored.
 */
package com.fenbelix.gongfushaonv.blog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.bookshop.BookShopActivity;

final class BookShopLoginHandler extends Handler {
	final BookShopButtonListener parent;

	BookShopLoginHandler(BookShopButtonListener parent) {
		this.parent = parent;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case -9999:
			String url = parent.activity.getString(R.string.n_bookshop_main_url);
			Bundle bundle = new Bundle();
			parent.activity.startActivityWithBundle(url, parent.activity, BookShopActivity.class,
					bundle);
			break;
		default:
			break;
		}

		super.handleMessage(msg);
	}
}
