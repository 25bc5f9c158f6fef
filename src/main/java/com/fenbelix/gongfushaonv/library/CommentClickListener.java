/*
 * Opens LocalCommentActivity from RecentActivity. FLAG_ACTIVITY_REORDER_TO_FRONT brings an
 * existing instance in the task to the front instead of starting a second one.
 */
package com.fenbelix.gongfushaonv.library;

import android.content.Intent;
import android.view.View;

import com.fenbelix.gongfushaonv.bookComment.LocalCommentActivity;

final class CommentClickListener implements View.OnClickListener {
	
	final RecentActivity activity;

	CommentClickListener(RecentActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(activity, LocalCommentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
	}
}
