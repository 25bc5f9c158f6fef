/*
 * Click handler that builds a fresh LoginManager on every click with the activity and the handler
 * chosen by its creator, so login results go to that handler's thread.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Handler;
import android.view.View;

import com.fenbelix.gongfushaonv.network.LoginManager;

/**
 * Shows the login dialog, using the handler given at construction rather than activity.handler.
 */
final class LoginClickListener implements View.OnClickListener {
	final BookShopActivity activity;
	final Handler handler;
	
	LoginClickListener(BookShopActivity activity, Handler handler){
		 this.activity=activity;
		 this.handler=handler;
	}

	@Override
	public void onClick(View v) {
		LoginManager lm = new LoginManager(activity, handler);
		lm.showLoginDialog();
	}

}
