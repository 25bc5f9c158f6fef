/*
 * Click listener that RecentActivity installs on its reader button, keeping a reference to that
 * activity.
 */
package com.fenbelix.gongfushaonv.library;

import android.view.View;

/**
 * 点击读书监听
 */
final class ReaderClickListener implements View.OnClickListener {
	
	final RecentActivity activity;

	ReaderClickListener(RecentActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
	}
}
