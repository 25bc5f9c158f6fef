/*
 * Finishes deleting one note: on message code 0 it removes the bound BookMark from the activity's
 * note manager and refreshes the list, and it ignores every other code.
 */
package com.fenbelix.gongfushaonv.panel;

import android.os.Handler;
import android.os.Message;

import com.fenbelix.gongfushaonv.book.BookMark;

final class CommentDeleteHandler extends Handler
{
	final CommentsActivity activity;
	final BookMark comment;
	
	CommentDeleteHandler(CommentsActivity activity,BookMark comment)
	{
		this.activity = activity;
		this.comment = comment;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		switch(msg.what)
		{
			case 0:
				activity.bookComments.removeNote(comment);
				activity.adapter.notifyDataSetChanged();
				break;
		}
	}
}
