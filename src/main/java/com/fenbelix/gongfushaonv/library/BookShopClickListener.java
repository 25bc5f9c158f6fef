/*
 * Handles the bookshop button of RecentActivity along three paths. When logged in, it opens
 * BookShopActivity through startActivityWithBundle with the main shop URL string resource and an
 * empty Bundle. When logged out but AppUtils holds a non-empty saved id and password, it starts
 * autoLogin with a BookShopLoginHandler, which makes the same call later. Otherwise the shop opens
 * with a plain Intent and no URL.
 */
package com.fenbelix.gongfushaonv.library;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.bookshop.BookShopActivity;
import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.network.LoginManager;
import com.fenbelix.gongfushaonv.network.NetworkManager;

/**
 * 书城监听
 */
final class BookShopClickListener implements View.OnClickListener {

	final RecentActivity activity;

	BookShopClickListener(RecentActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		NetworkManager mgr = NetworkManager.getInstance(activity);
		if (!mgr.isLoggedIn()) {//进行登录
			String accountId = AppUtils.getByreadId(activity);
			String accountPassword = AppUtils.getByreadPassword(activity);
			// 如果保存了账号密码，先进行登录；登录完后跳转到书城
			if (AppUtils.isNotEmpty(accountId) && AppUtils.isNotEmpty(accountPassword)) {
				// The handler keeps this listener so it can reach the activity once the login
				// result arrives.
				Handler handler = new BookShopLoginHandler(this);
				// 登录
				LoginManager loginMgr = new LoginManager(activity, handler);
				loginMgr.autoLogin();
			} else {//直接打开书城
				// Without saved credentials no login is tried, and REORDER_TO_FRONT brings an
				// existing BookShopActivity in the task to the front instead of starting another.
				Intent intent = new Intent();
				intent.setClass(activity, BookShopActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				activity.startActivity(intent);
			}
		} else {
			//正常的跳转书城
			String bookShopUrl = activity.getString(R.string.n_bookshop_main_url);
			Bundle bundle = new Bundle(); 
			activity.startActivityWithBundle(bookShopUrl, activity, BookShopActivity.class, bundle);			
		}
	}	
}
