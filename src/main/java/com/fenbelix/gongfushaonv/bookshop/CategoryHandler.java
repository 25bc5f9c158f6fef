/*
 * Handles messages on its Looper's thread: message 7 makes the category activity's adapter
 * refresh, printing any exception, and every other message is ignored.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Handler;
import android.os.Message;

final class CategoryHandler extends Handler {
	final BookCategoryActivity activity;

	CategoryHandler(BookCategoryActivity parent) {
		activity = parent;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (!Thread.currentThread().isInterrupted()) {
			switch (msg.what) {
			case 7:
				try {
					activity.adapter.refresh();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
		super.handleMessage( msg );
	}
}
