package com.fenbelix.gongfushaonv.bookComment;

import android.content.Intent;
import android.view.View;

import com.fenbelix.gongfushaonv.library.RecentActivity;

/**
 * Reader tab: brings RecentActivity forward instead of stacking another.
 */
final class LocalReaderClickListener implements View.OnClickListener {
	final LocalCommentActivity activity;

	LocalReaderClickListener(LocalCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(activity, RecentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
	}
}
