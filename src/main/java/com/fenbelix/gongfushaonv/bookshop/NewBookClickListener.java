/*
 * Opens BookListActivity on the new-books URL from string resources with list type 300, beside 100
 * for search and 400 from the book list thread.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Bundle;
import android.view.View;

import com.fenbelix.gongfushaonv.R;

//for 事件 打开新书页
final class NewBookClickListener implements View.OnClickListener {
	final BookShopActivity activity;
	
	NewBookClickListener(BookShopActivity bookShopActivity){
		activity = bookShopActivity;
	}

	@Override
	public void onClick(View v) {
		String url = activity.getString(R.string.n_bookshop_newbook_url);
		Bundle bundle = new Bundle();
		bundle.putInt("bookList_type", 300);
		activity.startActivityWithFlag(url, activity, BookListActivity.class, bundle, false);
	}

}
