/*
 * Handles the auto-login result for NetBlogClickListener. Code -9999 opens the space page through
 * the listener's activity, and any other code goes to the base Handler, which ignores it.
 */
package com.fenbelix.gongfushaonv.bookComment;

import android.os.Handler;
import android.os.Message;

import com.fenbelix.gongfushaonv.blog.MySpaceActivity;

final class NetBlogLoginHandler extends Handler {
	final NetBlogClickListener parent;

	NetBlogLoginHandler(NetBlogClickListener netBlogClickListener) {
		this.parent = netBlogClickListener;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case -9999:
			// 登录成功，返回信息跳转
			parent.activity.startUrlActivity(parent.activity, MySpaceActivity.class, "http://www.novelsite.example/mobile/space/");
			break;
		}

		super.handleMessage(msg);
	}
}
