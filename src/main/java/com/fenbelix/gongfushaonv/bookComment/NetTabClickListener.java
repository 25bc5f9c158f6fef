/*
 * Click listener for the net tab on the online notes screen, which is already showing; it takes no
 * action.
 */
package com.fenbelix.gongfushaonv.bookComment;

import android.view.View;

/**
 * 按钮监听类
 */
final class NetTabClickListener implements View.OnClickListener {
	final NetCommentActivity activity;
	
	NetTabClickListener(NetCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {

	}
}
