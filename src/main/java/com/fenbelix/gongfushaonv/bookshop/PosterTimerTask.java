package com.fenbelix.gongfushaonv.bookshop;

import android.os.Message;

import java.util.TimerTask;

//海报timer功能定时任务
final class PosterTimerTask extends TimerTask {
	final BookShopActivity activity;
	
	PosterTimerTask(BookShopActivity bookShopActivity){
		activity = bookShopActivity;
	}

	@Override
	public void run() {
		// Runs on the timer thread, so views are touched only through the handler message; the
		// index wraps to 0. The poster buttons change the index on the UI thread, so both hold
		// the activity's lock.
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
