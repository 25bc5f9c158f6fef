/*
 * Steps to the next poster, wrapping to 0 after the last, and posts message 8 so BookShopHandler
 * redraws. For example, with 3 posters the index runs 0, 1, 2, 0.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Message;
import android.view.View;

//for 事件 下一张海报图片
final class NextPosterClickListener implements View.OnClickListener {
	final BookShopActivity activity;
	
	NextPosterClickListener(BookShopActivity bookShopActivity){
		activity = bookShopActivity;
	}

	@Override
	public void onClick(View view) {
		// The lock keeps this change in step with the timer task and the previous button, which
		// move the same index.
		synchronized (activity) {
			if(activity.currentIndex < activity.bookInfo.topList.size()-1){
				activity.currentIndex ++;
			}else activity.currentIndex = 0;
			Message msg = new Message();
			msg.what = 8;
			msg.getData().putInt("index", activity.currentIndex);
			activity.handler.sendMessage(msg);
		}
	}

}
