/*
 * Handles the blog button of RecentActivity. If NetworkManager reports a login, it opens
 * MySpaceActivity at once. Otherwise it passes a BlogLoginHandler to a LoginManager and calls
 * autoLogin, and the handler opens the same page only when it receives a message whose what is
 * -9999.
 */
package com.fenbelix.gongfushaonv.library;

import android.os.Handler;
import android.view.View;

import com.fenbelix.gongfushaonv.blog.MySpaceActivity;
import com.fenbelix.gongfushaonv.network.LoginManager;
import com.fenbelix.gongfushaonv.network.NetworkManager;

/**
 * 博客监听器
 */
final class BlogClickListener implements View.OnClickListener {
	
	final RecentActivity activity;

	BlogClickListener(RecentActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		NetworkManager mgr = NetworkManager.getInstance(activity);
		if (!mgr.isLoggedIn()) {// 未登录，先进行自动登录再跳转
			Handler handler = new BlogLoginHandler(this);
			LoginManager loginMgr = new LoginManager(activity, handler);
			loginMgr.autoLogin();
		} else {// 已经登录的情况下直接跳转
			activity.startUrlActivity(activity, MySpaceActivity.class, "http://books.example/mobile/space/");
		}
	}
}
