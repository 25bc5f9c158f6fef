/*
 * Click handler that opens BookCategoryActivity on the category URL from string resources, passing
 * an empty bundle and false as the last argument to startActivityWithFlag.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Bundle;
import android.view.View;

import com.fenbelix.gongfushaonv.R;

//for 事件 打开分类中心页
final class BookCategoryClickListener implements View.OnClickListener {
	final BookShopActivity activity;
	
	BookCategoryClickListener(BookShopActivity bookShopActivity){
		activity = bookShopActivity;
	}

	@Override
	public void onClick(View v) {
		String url = activity.getString(R.string.n_bookshop_BookCategory_url);
		Bundle bundle = new Bundle();
		activity.startActivityWithFlag(url, activity, 
				BookCategoryActivity.class, bundle, false);	
	}

}
