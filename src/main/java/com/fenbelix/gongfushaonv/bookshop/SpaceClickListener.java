/*
 * Opens the personal space page when the user is logged in. Otherwise it starts an automatic login
 * through LoginManager, giving it the activity's handler, and opens nothing itself.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.view.View;

import com.fenbelix.gongfushaonv.blog.MySpaceActivity;
import com.fenbelix.gongfushaonv.network.LoginManager;
import com.fenbelix.gongfushaonv.network.NetworkManager;

//for 空间  未登录时先登录
final class SpaceClickListener implements View.OnClickListener {
	final BookShopActivity activity;
	
	SpaceClickListener(BookShopActivity bookShopActivity){
		activity = bookShopActivity;
	}
	
	@Override
	public void onClick(View view) {
		NetworkManager nm = NetworkManager.getInstance(activity);
		if(!nm.isLoggedIn()){
			LoginManager lm = new LoginManager(activity, activity.handler);
			lm.autoLogin();
		}else{
			// BookShopHandler opens the same page on message -9999.
			activity.startUrlActivity(activity, MySpaceActivity.class, "http://books.example/mobile/space/");
		}
		
	}

}
