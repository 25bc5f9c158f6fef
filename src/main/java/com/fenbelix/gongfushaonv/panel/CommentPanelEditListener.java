/*
 * Click handler for one note row's edit icon. It opens CommentAddActivity on the BookMark fixed at
 * construction, using the panel's reader activity both as the Intent's context and as the activity
 * that starts it.
 */
package com.fenbelix.gongfushaonv.panel;

import android.content.Intent;
import android.view.View;

import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.reader.CommentAddActivity;

final class CommentPanelEditListener implements View.OnClickListener {
	final CommentAdapter adapter;
	final BookMark comment;

	CommentPanelEditListener(CommentAdapter adapter, BookMark comment) {
		this.adapter = adapter;
		this.comment = comment;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(adapter.panel.reader, CommentAddActivity.class);
		// The note travels as the "biData" extra. The result comes back to the reader activity
		// with request code 1, not to this adapter.
		intent.putExtra("biData", comment);
		adapter.panel.reader.startActivityForResult(intent, 0x1);
	}
}
