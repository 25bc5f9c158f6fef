package com.fenbelix.gongfushaonv.bookshop;

import android.os.Message;

import com.fenbelix.gongfushaonv.db.AppUtils;

import java.util.HashMap;

//for 事件 下载生成图片  保存所有第一次返回的大图；
final class BookCoverLoader extends Thread{
	final BookShopActivity activity;
	BookCoverLoader(BookShopActivity bookShopActivity){
		activity = bookShopActivity;
	}

	@Override
	public void run(){
		// Stops early once the activity is destroyed.
		for(int i=0; i < activity.bookInfo.itemList.size() && !activity.isDestroyed; i++){			
			try {
				activity.items.add(AppUtils.downloadBitmap(activity, 
						(String)((HashMap)activity.bookInfo.itemList.get(i)).get("bkcover")));
				
				Message message = new Message();
				message.what = 7;
				message.getData().putInt("index", i);
				activity.handler.sendMessage(message);
			} catch (Exception e) {				
				e.printStackTrace();
				// keeps items.get(i) on row i when a cover fails
				activity.items.add(null);
			}
			
		}
	}
}
