/*
 * Worker thread for BookPosterActivity that downloads each item's cov_url image in list order into
 * items. It posts message 7 with the index after each one and stops early once the activity is
 * marked destroyed.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Message;

import com.fenbelix.gongfushaonv.db.AppUtils;

import java.util.HashMap;

//for 事件 读取图片转化为位图  用位图对象保存所有大图
final class PosterCoverLoader extends Thread {
	final BookPosterActivity activity;

	PosterCoverLoader(BookPosterActivity bookPosterActivity) {
		activity = bookPosterActivity;
	}

	@Override
	public void run() {
		
		for (int i = 0; i < activity.bookInfo.itemList.size() 
				&& !activity.isDestroyed; i++) {
			try {
				activity.items.add(AppUtils.downloadBitmap(activity, (String) ((HashMap) activity.bookInfo.itemList.get(i)).get("cov_url")));
				Message message = new Message();
				message.what = 7;
				message.getData().putInt("index", i);
				// The message is sent only after the add, so the handler finds the bitmap already
				// at that index.
				activity.handler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();				
				// keeps items.get(i) on row i when a cover fails
				activity.items.add(null);
			}
		}

	}

}
