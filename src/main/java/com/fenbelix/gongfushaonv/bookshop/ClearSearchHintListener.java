/*
 * On click, clears the search box only while it still shows the default hint, so a typed query is
 * kept.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.view.View;

//for bookshop 搜索栏内默认提示信息的控制管理
final class ClearSearchHintListener implements View.OnClickListener {
	final BookShopActivity activity;
	
	ClearSearchHintListener(BookShopActivity bookShopActivity){
		activity = bookShopActivity;
	}

	@Override
	public void onClick(View view) {
		if(activity.searchEditText.getText().toString().equals("请输入书名或作者名")){
			activity.searchEditText.setText("");
		}
	}

}
