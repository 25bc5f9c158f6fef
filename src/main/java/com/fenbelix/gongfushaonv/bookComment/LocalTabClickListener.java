/*
 * Click listener for the local tab on the local notes screen, which is already showing; it takes
 * no action.
 */
package com.fenbelix.gongfushaonv.bookComment;

import android.view.View;

/**
 * 按钮监听类
 *
 */
final class LocalTabClickListener implements View.OnClickListener {
	final LocalCommentActivity activity;
	
	LocalTabClickListener(LocalCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {

	}
}
