/*
 * Opens LocalCommentActivity with FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing instance in the
 * task is brought forward instead of a second one being created.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.content.Intent;
import android.view.View;

import com.fenbelix.gongfushaonv.bookComment.LocalCommentActivity;

//for localcomment
final class LocalCommentClickListener implements View.OnClickListener {
	final BookShopActivity activity;
	
	LocalCommentClickListener(BookShopActivity bookShopActivity){
		activity = bookShopActivity;
	}
	
	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		intent.setClass(activity, LocalCommentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
	}

}
