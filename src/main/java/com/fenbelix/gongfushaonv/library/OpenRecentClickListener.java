/*
 * Switches from LibraryActivity to RecentActivity, bringing an existing RecentActivity to the
 * front if the task has one. It then finishes LibraryActivity so that activity leaves the back
 * stack.
 */
package com.fenbelix.gongfushaonv.library;

import android.content.Intent;
import android.view.View;

/**
 * 最近查看监听
 */
final class OpenRecentClickListener implements View.OnClickListener {
	
	final LibraryActivity activity;
	
	OpenRecentClickListener(LibraryActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		Intent intent = new Intent(activity, RecentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
		activity.finish();
	}
}
