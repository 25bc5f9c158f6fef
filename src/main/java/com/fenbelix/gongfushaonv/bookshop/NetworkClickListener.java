package com.fenbelix.gongfushaonv.bookshop;

import android.os.Handler;
import android.view.View;

import com.fenbelix.gongfushaonv.network.LoginManager;

/**
 * Shows the login dialog, using the handler given at construction rather than activity.handler.
 */
final class NetworkClickListener implements View.OnClickListener {
	final BookShopActivity activity;
	final Handler handler;
	
	NetworkClickListener(BookShopActivity bookShopActivity, Handler handler){
		 activity=bookShopActivity;
		 this.handler=handler;
	}

	@Override
	public void onClick(View v) {
		LoginManager lm = new LoginManager(activity, handler);
		lm.showLoginDialog();
	}

}
