/*
 * Opens CommentAddActivity to edit the row's note, passing bacType 1 and the note as "biData". It
 * starts for a result with request code 1, so the answer is delivered to
 * CommentsActivity.onActivityResult.
 */
package com.fenbelix.gongfushaonv.panel;

import android.content.Intent;
import android.view.View;

import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.reader.CommentAddActivity;

final class EditClickListener implements View.OnClickListener {
	final CommentListAdapter adapter;
	final BookMark comment;
	EditClickListener(CommentListAdapter adapter,BookMark comment)
	{
		this.adapter = adapter;
		this.comment = comment;
	}
	@Override
	public final void onClick(View v) {
		      Intent i = new Intent();
                i.setClass(adapter.activity, CommentAddActivity.class);
                i.putExtra("bacType", 1);
                i.putExtra("biData", comment);
                adapter.activity.startActivityForResult(i, 1);
	}
}
