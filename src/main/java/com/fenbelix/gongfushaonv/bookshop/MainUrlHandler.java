/*
 * On message -9999, reopens BookShopActivity at the shop's main URL from string resources. It
 * passes true as the last argument of startActivityWithFlag, where the listeners here pass false.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenbelix.gongfushaonv.R;

//消息  重新打开书店首页
final class MainUrlHandler extends Handler{
	final BookShopActivity activity;
	
	MainUrlHandler(BookShopActivity bookShopActivity){
		activity = bookShopActivity;
	}
	
	@Override
	public void handleMessage(Message message){
		if(!Thread.currentThread().isInterrupted()){
			switch(message.what){
			case -9999:
				String url = activity.getString(R.string.n_bookshop_main_url);
				Bundle bundle = new Bundle();
				activity.startActivityWithFlag(url, activity, BookShopActivity.class, bundle, true);
				break;
			}
		}
	}
}
