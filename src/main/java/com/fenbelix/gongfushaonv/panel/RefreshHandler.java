/*
 * Takes the note returned by a publish as msg.obj, stores it in the adapter's manager when it
 * carries an author, and refreshes the list in every case.
 */
package com.fenbelix.gongfushaonv.panel;

import android.os.Handler;
import android.os.Message;

import com.fenbelix.gongfushaonv.book.BookMark;

final class RefreshHandler extends Handler {
	final SyncHandler parent;

	RefreshHandler(SyncHandler parent) {
		this.parent = parent;
	}

	public final void handleMessage(Message msg) {
		BookMark result = (BookMark) msg.obj;
		// An author longer than one character counts as a successful publish; otherwise the stored
		// note is left unchanged but the list is still redrawn.
		if (result.author != null && result.author.length() > 1) {
			parent.adapter.data.updateNote(result);
		}

		parent.adapter.notifyDataSetChanged();
	}
}
