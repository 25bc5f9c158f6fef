/*
 * Handles messages for MySpaceActivity. On -9999 it clears every web view cookie before calling
 * startUrlActivity with the fixed space address, so that page loads without the old cookies.
 */
package com.fenbelix.gongfushaonv.blog;

import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;

final class MySpaceHandler extends Handler {
	final MySpaceActivity activity;

	MySpaceHandler(MySpaceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case -9999:
			CookieManager.getInstance().removeAllCookie();
			activity.startUrlActivity(
					activity, MySpaceActivity.class,"http://portal.example/mobile/space/");
			break;
		}

		super.handleMessage(msg);
	}
}
