/*
 * Carries one note from the publish dialog to an AnnotationPublisher; message 0 creates the
 * publisher with a RefreshHandler as its callback, and any other message code is ignored.
 */
package com.fenbelix.gongfushaonv.panel;

import android.os.Handler;
import android.os.Message;

import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.reader.AnnotationPublisher;

final class SyncHandler extends Handler {
	final CommentAdapter adapter;
	final BookMark comment;

	SyncHandler(CommentAdapter adapter, BookMark comment) {
		this.adapter = adapter;
		this.comment = comment;
	}

	final public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// A missing "sync" key counts as false, so it gives 0.
			int sync = msg.getData().getBoolean("sync", false) ? 1 : 0;
			AnnotationPublisher apub = new AnnotationPublisher(adapter.panel.reader,
					comment, sync);
			apub.setCallback(new RefreshHandler(this));
			break;
		}
	}
}
