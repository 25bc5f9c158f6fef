/*
 * Click listener for the comment tab button on the local notes screen; it takes no action on
 * click.
 */
package com.fenbelix.gongfushaonv.bookComment;

import android.view.View;

/**
 * 按钮监听类
 */
final class LocalCommentButtonListener implements View.OnClickListener {
	final LocalCommentActivity activity;
	
	LocalCommentButtonListener(LocalCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {

	}
}
