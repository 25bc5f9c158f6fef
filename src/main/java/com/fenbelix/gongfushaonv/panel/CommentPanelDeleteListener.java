/*
 * Click handler for one note row's delete icon. It passes the BookMark fixed at construction to
 * its CommentAdapter.
 */
package com.fenbelix.gongfushaonv.panel;

import android.view.View;

import com.fenbelix.gongfushaonv.book.BookMark;

final class CommentPanelDeleteListener implements View.OnClickListener {
	final CommentAdapter adapter;
	final BookMark comment;

	CommentPanelDeleteListener(CommentAdapter adapter, BookMark comment) {
		this.adapter = adapter;
		this.comment = comment;
	}

	@Override
	public final void onClick(View v) {
		// Only asks for confirmation; the note stays until the dialog confirms.
		adapter.confirmDelete(comment);
	}
}
