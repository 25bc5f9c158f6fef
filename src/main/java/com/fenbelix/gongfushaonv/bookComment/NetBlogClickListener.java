/*
 * Opens the personal space page from the online notes screen, logging in first when needed, in the
 * same way as LocalBlogClickListener but hosted by NetCommentActivity.
 */
package com.fenbelix.gongfushaonv.bookComment;

import android.view.View;

import com.fenbelix.gongfushaonv.blog.MySpaceActivity;
import com.fenbelix.gongfushaonv.network.LoginManager;
import com.fenbelix.gongfushaonv.network.NetworkManager;

/**
 * 按钮监听类
 */
final class NetBlogClickListener implements View.OnClickListener {

	final NetCommentActivity activity;

	NetBlogClickListener(NetCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		NetworkManager network = NetworkManager.getInstance(activity);

		// autoLogin reports through NetBlogLoginHandler, which opens the page only on message
		// -9999.
		if (!network.isLoggedIn()) {
			NetBlogLoginHandler handler = new NetBlogLoginHandler(this);
			new LoginManager(activity, handler).autoLogin();
		} else {
			activity.startUrlActivity(activity, MySpaceActivity.class, "http://www.novelsite.example/mobile/space/");
		}
	}
}
