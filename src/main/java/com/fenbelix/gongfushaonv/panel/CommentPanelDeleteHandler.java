/*
 * Receives the answer to a delete prompt for one note, the BookMark fixed at construction. A
 * confirming message drops that note from adapter.data and redraws the list.
 */
package com.fenbelix.gongfushaonv.panel;

import android.os.Handler;
import android.os.Message;

import com.fenbelix.gongfushaonv.book.BookMark;

final class CommentPanelDeleteHandler extends Handler {
	final CommentAdapter adapter;
	final BookMark comment;

	CommentPanelDeleteHandler(CommentAdapter adapter, BookMark comment) {
		this.adapter = adapter;
		this.comment = comment;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// Only 0 means confirmed; any other code leaves the note in place.
		case 0:
			adapter.data.removeNote(comment);
			// Must follow the removal so the list stops showing the deleted row.
			adapter.notifyDataSetChanged();
			break;
		}
	}
}
