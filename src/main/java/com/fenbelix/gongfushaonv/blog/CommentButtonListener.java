/*
 * Opens LocalCommentActivity on click; FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance
 * in the task forward instead of stacking a second one.
 */
package com.fenbelix.gongfushaonv.blog;

import android.content.Intent;
import android.view.View;

import com.fenbelix.gongfushaonv.bookComment.LocalCommentActivity;

final class CommentButtonListener implements View.OnClickListener {
	final MySpaceActivity activity;

	CommentButtonListener(MySpaceActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(activity, LocalCommentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
	}
}
