/*
 * Click handler for the net tab of the local comments screen. When logged in, it opens
 * NetCommentActivity at the notes page at once. Otherwise it starts auto-login with a
 * LocalNetTabLoginHandler that holds this listener, so the handler can reach the activity through
 * it.
 */
package com.fenbelix.gongfushaonv.bookComment;

import android.view.View;

import com.fenbelix.gongfushaonv.network.LoginManager;
import com.fenbelix.gongfushaonv.network.NetworkManager;

/**
 * 按钮监听类
 */
final class LocalNetTabClickListener implements View.OnClickListener {
	final LocalCommentActivity activity;

	LocalNetTabClickListener(LocalCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		NetworkManager network = NetworkManager.getInstance(activity);

		// If not logged in, auto-login runs first. The notes page then opens from
		// LocalNetTabLoginHandler only when login reports -9999.
		if (!network.isLoggedIn()) {			
			LocalNetTabLoginHandler handler = new LocalNetTabLoginHandler(this);
			new LoginManager(activity,handler).autoLogin();
		} else {
			activity.startUrlActivity(activity, NetCommentActivity.class, "http://www.novelsite.example/mobile/notes/");
		}
	}
}
