/*
 * Completes the auto-login path of NetBookShopClickListener. On message -9999 it opens the shop
 * main URL with an empty bundle, matching the listener's logged-in branch; other codes go to the
 * base Handler and are ignored.
 */
package com.fenbelix.gongfushaonv.bookComment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.bookshop.BookShopActivity;

final class NetBookShopLoginHandler extends Handler {
	final NetBookShopClickListener parent;

	NetBookShopLoginHandler(NetBookShopClickListener netBookShopClickListener) {
		this.parent = netBookShopClickListener;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case -9999:
			// 登录成功，返回信息跳转

			String url = parent.activity.getString(R.string.n_bookshop_main_url);
			Bundle bundle = new Bundle();
			parent.activity.startActivityWithBundle(url, parent.activity, BookShopActivity.class, bundle);

			break;
		}
		super.handleMessage(msg);
	}
}
