/*
 * Receives the messages of the LoginManager that BlogClickListener creates. A message whose what
 * is -9999 opens MySpaceActivity through the listener's activity, and any other value is ignored.
 */
package com.fenbelix.gongfushaonv.library;

import android.os.Handler;
import android.os.Message;

import com.fenbelix.gongfushaonv.blog.MySpaceActivity;

/**
 * 用于处理登陆博客的结果
 */
final class BlogLoginHandler extends Handler {
	
	final BlogClickListener owner;
	
	BlogLoginHandler(BlogClickListener owner) {
		this.owner = owner;
	}

	/**
	 * Created inside onClick, so it is bound to the UI thread's Looper and this runs on that
	 * thread.
	 */
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// 跳转到博客空间
		case -9999:
			owner.activity.startUrlActivity(owner.activity, MySpaceActivity.class, "http://books.example/mobile/space/");
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
