/*
 * Routes a tap on the bookshop title button by login state. A logged-in user opens
 * BookShopActivity at the main bookshop URL. A user with both a stored id and password is logged
 * in first, and BookShopLoginHandler opens the shop afterwards. Anyone else gets BookShopActivity
 * with no URL.
 */
package com.fenbelix.gongfushaonv.blog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.bookshop.BookShopActivity;
import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.network.LoginManager;
import com.fenbelix.gongfushaonv.network.NetworkManager;

final class BookShopButtonListener implements View.OnClickListener {
	final MySpaceActivity activity;

	BookShopButtonListener(MySpaceActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		if (!NetworkManager.getInstance(activity).isLoggedIn()) {
			String userId = AppUtils.getByreadId(activity);
			String userPassword = AppUtils.getByreadPassword(activity);

			if (AppUtils.isNotEmpty(userId) && AppUtils.isNotEmpty(userPassword)) {
				BookShopLoginHandler loginHandler = new BookShopLoginHandler(
						this);
				// The shop opens only if the login reply reaches BookShopLoginHandler as message
				// -9999.
				new LoginManager(activity,loginHandler).autoLogin();
			} else {
				Intent intent = new Intent();
				intent.setClass(activity, BookShopActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				activity.startActivity(intent);
			}
		} else {
			String url = activity.getString(R.string.n_bookshop_main_url);
			Bundle bundle = new Bundle();
			activity.startActivityWithBundle(url, activity, BookShopActivity.class,
					bundle);
		}
	}
}
