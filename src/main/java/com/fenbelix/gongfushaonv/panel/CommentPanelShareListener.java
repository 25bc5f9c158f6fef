/*
 * Click handler for a note row's share icon. It holds the row's adapter and BookMark, and it
 * starts any screen from the reader activity of the adapter's panel.
 */
package com.fenbelix.gongfushaonv.panel;

import android.view.View;

import com.fenbelix.gongfushaonv.BaseActivity;
import com.fenbelix.gongfushaonv.blog.WebViewActivity;
import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.db.AppUtils;

final class CommentPanelShareListener implements View.OnClickListener {
	final CommentAdapter adapter;
	final BookMark comment;

	CommentPanelShareListener(CommentAdapter adapter, BookMark comment) {
		this.adapter = adapter;
		this.comment = comment;
	}

	@Override
	public final void onClick(View v) {
		// Same author test as the row icon. An empty author publishes the note; otherwise the
		// author value is opened in WebViewActivity.
		if (!AppUtils.isNotEmpty(comment.author))
			adapter.syncComment(comment);
		else
			BaseActivity.startLoadingActivity(adapter.panel.reader,
					WebViewActivity.class, comment.author);
	}
}
