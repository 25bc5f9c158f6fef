/*
 * Switches from the online notes screen to the local one. REORDER_TO_FRONT brings an existing
 * LocalCommentActivity forward instead of adding a new one, and its onResume then reloads the
 * list.
 */
package com.fenbelix.gongfushaonv.bookComment;

import android.content.Intent;
import android.view.View;

/**
 * 按钮监听类
 */
final class NetLocalTabClickListener implements View.OnClickListener {
	final NetCommentActivity activity;
	
	NetLocalTabClickListener(NetCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(activity, LocalCommentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
	}
}
