/*
 * Steps back one poster, wrapping from 0 to the last index, and posts message 8 for
 * BookShopHandler. For example, with 3 posters index 0 goes to 2. It holds the activity lock like
 * the next-poster and timer code.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Message;
import android.view.View;

//for 事件 上一张海报图片
final class PrevPosterClickListener implements View.OnClickListener {
	final BookShopActivity activity;
	
	PrevPosterClickListener(BookShopActivity bookShopActivity){
		activity = bookShopActivity;
	}

	@Override
	public void onClick(View v) {
		synchronized (activity) {
			if(activity.currentIndex > 0){
				activity.currentIndex --;
			} else{
				activity.currentIndex = activity.bookInfo.topList.size()-1;
			}
			Message msg = new Message();
			msg.what = 8;
			msg.getData().putInt("index", activity.currentIndex);
			activity.handler.sendMessage(msg);
		}
	}

}
