/*
 * Click handler that opens RecentActivity from whichever Activity it was built with. It keeps no
 * state beyond that reference, and the clicked view is ignored.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenbelix.gongfushaonv.library.RecentActivity;

//for 读书: the Reader tab of the shop, space and notes screens
public final class ReaderButtonClickListener implements View.OnClickListener {
	final Activity activity;

	public ReaderButtonClickListener(Activity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		intent.setClass(activity, RecentActivity.class);
		// REORDER_TO_FRONT brings an existing RecentActivity forward instead of stacking a second
		// copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
	}

}
