/*
 * On a click in BookPosterActivity, reads the bookinfo_url value of the itemList entry at the
 * index fixed at construction. It then opens BookInfoActivity there with an empty bundle.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

//for BookPoster点击推荐书籍跳转  详情
final class BookInfoClickListener implements View.OnClickListener {
	final BookPosterActivity activity;
	final int index;

	BookInfoClickListener(BookPosterActivity bookPosterActivity, int i) {
		activity = bookPosterActivity;
		index = i;
	}

	@Override
	public void onClick(View view) {
		String url = (String) ((HashMap) activity.bookInfo.itemList.get(index)).get("bookinfo_url");
		
		Bundle bundle = new Bundle();
		activity.startActivityWithFlag(url, activity, BookInfoActivity.class, bundle, false);
	}

}
