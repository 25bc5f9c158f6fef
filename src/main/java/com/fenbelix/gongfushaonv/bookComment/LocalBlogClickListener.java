/*
 * Opens the personal space page from the local notes screen and logs in first when the user is not
 * yet logged in.
 */
package com.fenbelix.gongfushaonv.bookComment;

import android.view.View;

import com.fenbelix.gongfushaonv.blog.MySpaceActivity;
import com.fenbelix.gongfushaonv.network.LoginManager;
import com.fenbelix.gongfushaonv.network.NetworkManager;

/**
 * 按钮监听类
 */
final class LocalBlogClickListener implements View.OnClickListener {
	final LocalCommentActivity activity;

	LocalBlogClickListener(LocalCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		NetworkManager network = NetworkManager.getInstance(activity);

		// When not logged in, autoLogin reports back through LocalBlogLoginHandler, which opens
		// the same page only on message -9999.
		if (!network.isLoggedIn()) {
			LocalBlogLoginHandler handler = new LocalBlogLoginHandler(this);
			new LoginManager(activity, handler).autoLogin();
		} else {
			activity.startUrlActivity(activity, MySpaceActivity.class, "http://www.novelsite.example/mobile/space/");
		}
	}
}
