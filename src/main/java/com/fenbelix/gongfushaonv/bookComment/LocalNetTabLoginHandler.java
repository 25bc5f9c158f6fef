/*
 * Gets the auto-login result for LocalNetTabClickListener, which builds a new one per click, and
 * reaches the activity through that listener. The no-argument Handler constructor binds it to the
 * looper of the thread that creates it.
 */
package com.fenbelix.gongfushaonv.bookComment;

import android.os.Handler;
import android.os.Message;

final class LocalNetTabLoginHandler extends Handler {
	final LocalNetTabClickListener parent;

	LocalNetTabLoginHandler(LocalNetTabClickListener parent) {
		this.parent = parent;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// Only -9999 opens the notes page. Other results are ignored here.
		case -9999:
			// 登录成功，返回信息跳转
			parent.activity.startUrlActivity(parent.activity, NetCommentActivity.class, "http://www.novelsite.example/mobile/notes/");
			break;
		}

		super.handleMessage(msg);
	}
}
