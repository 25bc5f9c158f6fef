/*
 * Click handler bound to one recommended book in BookShopActivity. It reads the bkurl value of
 * bookInfo.itemList at its stored index and opens BookInfoActivity there with an empty bundle.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

//for 事件 推荐书籍图片跳转  详情
final class BookItemClickListener implements View.OnClickListener {
	final BookShopActivity activity;
	final int index;
	
	BookItemClickListener(BookShopActivity bookShopActivity, int i){
		activity = bookShopActivity;
		index = i;
	}

	@Override
	public void onClick(View v) {
		String url = (String)((HashMap)activity.bookInfo.itemList.get(index)).get("bkurl");
		Bundle bundle = new Bundle();
		activity.startActivityWithFlag(url, activity, BookInfoActivity.class, bundle, false);
	}

}
