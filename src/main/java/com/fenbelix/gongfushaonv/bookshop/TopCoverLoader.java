/*
 * Worker thread that downloads each top poster's topcover bytes into posterImages at the same
 * index. It then posts message 8, so BookShopHandler shows the image if it is the current poster.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Message;

import com.fenbelix.gongfushaonv.db.AppUtils;

import java.util.HashMap;

//for 事件 下载生成图片  保存所有第一次返回的大图；
final class TopCoverLoader extends Thread{
	final BookShopActivity activity;
	TopCoverLoader(BookShopActivity bookShopActivity){
		activity = bookShopActivity;
	}

	@Override
	public void run(){
		for(int i=0; i < activity.bookInfo.topList.size(); i++){			
			try {
				activity.posterImages[i] = AppUtils.downloadBytes(activity, (String)((HashMap)activity.bookInfo.topList.get(i)).get("topcover"));
				
				Message message = new Message();
				message.what = 8;
				message.getData().putInt("index", i);
				activity.handler.sendMessage(message);
			} catch (Exception e) {				
				// A failed download leaves its slot unchanged and sends no message.
				e.printStackTrace();
			}
			
		}
	}
}
