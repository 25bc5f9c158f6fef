/*
 * Opens the comments panel for a tapped book-note row. The row position picks a BookMark from the
 * activity's note list, and that mark's bookId goes to CommentsActivity as the "bookurl" extra.
 */
package com.fenbelix.gongfushaonv.bookComment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.panel.CommentsActivity;

/**
 * 评论项点击事件监听类
 *
 */
final class CommentItemClickListener implements AdapterView.OnItemClickListener {
	final LocalCommentActivity activity;
	
	CommentItemClickListener(LocalCommentActivity activity) {
		this.activity = activity;
	}

	/**
	 * 点击列表中指定项打开评论面板
	 */
	@Override
	public final void onItemClick(AdapterView adapterView, View view, int pos, long id) {
		// pos indexes store.notes, the same Vector the adapter was last given, so each row maps to
		// its note until the list is reloaded.
		BookMark mark = (BookMark) activity.store.notes.elementAt(pos);

		Intent intent = new Intent();
		intent.putExtra("bookurl", mark.bookId);
		intent.setClass(activity, CommentsActivity.class);
		
		// Request code 0 is the value LocalCommentActivity.onActivityResult checks before it
		// reloads the list.
		activity.startActivityForResult(intent, 0);
	}
}
