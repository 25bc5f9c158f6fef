/*
 * Opens the book shop from the local notes screen by one of three paths. When already logged in,
 * it goes straight to the shop main URL. When a stored id and password exist, it auto-logs in
 * first. When either value is missing, it opens BookShopActivity with no URL.
 */
package com.fenbelix.gongfushaonv.bookComment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.bookshop.BookShopActivity;
import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.network.LoginManager;
import com.fenbelix.gongfushaonv.network.NetworkManager;

/**
 * 按钮监听类
 */
final class LocalBookShopClickListener implements View.OnClickListener {
	final LocalCommentActivity activity;

	LocalBookShopClickListener(LocalCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		NetworkManager network = NetworkManager.getInstance(activity);

		if (!network.isLoggedIn()) {
			String id = AppUtils.getByreadId(activity);
			String pwd = AppUtils.getByreadPassword(activity);

			// If either stored value is empty, no login is tried. REORDER_TO_FRONT reuses a
			// BookShopActivity already in the task, if there is one.
			if (!AppUtils.isNotEmpty(id) || !AppUtils.isNotEmpty(pwd)) {
				Intent intent = new Intent();
				intent.setClass(activity, BookShopActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				activity.startActivity(intent);
			} else {
				LocalBookShopLoginHandler handler = new LocalBookShopLoginHandler(this);
				new LoginManager(activity, handler).autoLogin();
			}
		} else {

			String url = activity.getString(R.string.n_bookshop_main_url);

			Bundle bundle = new Bundle();
			activity.startActivityWithBundle(url, activity, BookShopActivity.class, bundle);
		}
	}
}
