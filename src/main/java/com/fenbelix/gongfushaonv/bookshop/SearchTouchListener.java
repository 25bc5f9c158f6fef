/*
 * Touch handler for the search button. Pressing swaps in the pressed background, and releasing
 * restores it and searches on the box's text. The search opens BookListActivity with list type 100
 * and the key, passed through AppUtils.toHex, appended to the search URL.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.db.Logger;

//for 搜索图标响应中事件处理
final class SearchTouchListener implements View.OnTouchListener {
	final BookShopActivity activity;
	
	SearchTouchListener(BookShopActivity bookShopActivity){
		activity = bookShopActivity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			activity.searchButton.setBackgroundResource(R.drawable.bookshop_button02);
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			activity.searchButton.setBackgroundResource(R.drawable.bookshop_button01);
			String key = activity.searchEditText.getText().toString();
			// Empty text or the untouched hint counts as no query and only shows a toast.
			if(key==null || key.equals("") || key.equals("请输入书名或作者名")){
				Toast.makeText(activity, "无效的书名或作者名", Toast.LENGTH_LONG).show();
			}else{
				// 特殊输入打开日志开关
				if(key.equals("*#&debugwap")){
					// This key turns on logging instead of searching.
					Logger.enabled = true;
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("key", key);
					bundle.putInt("bookList_type", 100);
					String url = activity.getString(R.string.n_bookshop_searchList_url) + "?key=" + AppUtils.toHex(key);
					activity.startActivityWithFlag(url, activity,
							BookListActivity.class, bundle, false);
				}
			}
		}
		// Returning false leaves the event unconsumed, so other handling of the touch still runs.
		return false;
	}

}
