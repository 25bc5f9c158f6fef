/*
 * Worker thread for BookCategoryActivity that downloads each category's sortcover image in order
 * into items. It posts message 7 after each one until the list ends or the activity is marked
 * destroyed.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Message;

import com.fenbelix.gongfushaonv.db.AppUtils;

import java.util.HashMap;

//for 事件 下载生成图片  保存所有第一次返回的大图；
final class SortCoverLoader extends Thread{
	final BookCategoryActivity activity;
	SortCoverLoader(BookCategoryActivity bookCategoryActivity){
		activity = bookCategoryActivity;
	}
	
	@Override
    public void run() {     
        for (int i = 0; i < activity.categoryData.itemList.size() 
        		&& !activity.destroyed; i++) {
            try {
				activity.items.add(AppUtils.downloadBitmap(activity, (String)((HashMap)activity.categoryData.itemList.get(i)).get("sortcover")));
				Message message = new Message();
				message.what = 7;
				// Unlike the other cover loaders, this message carries no index.
				activity.handler.sendMessage(message);
			} catch (Exception e) {				
				e.printStackTrace();
			}
           
        }
    }
}
