/*
 * Opens DetailActivity from RecentActivity with the int extra "type" set to 1. RecentActivity
 * installs it on its lib_rct_handler_bt view.
 */
package com.fenbelix.gongfushaonv.library;

import android.content.Intent;
import android.view.View;

/**
 * detail点击监听
 */
final class DetailClickListener implements View.OnClickListener {

	final RecentActivity activity;
	
	DetailClickListener(RecentActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(activity, DetailActivity.class);
		intent.putExtra("type", 1);
		activity.startActivity(intent);
	}
}
