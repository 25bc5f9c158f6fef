package com.fenbelix.gongfushaonv.bookComment;

import android.os.Handler;
import android.os.Message;

final class LocalNotesLoginHandler extends Handler {
	final LocalNotesClickListener parent;

	LocalNotesLoginHandler(LocalNotesClickListener localNotesClickListener) {
		this.parent = localNotesClickListener;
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
