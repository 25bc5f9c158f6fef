/*
 * Callback after publishing: msg.obj must hold a BookMark; its stored note is updated only when
 * the author has more than one character, and the list is refreshed in either case.
 */
package com.fenbelix.gongfushaonv.panel;

import android.os.Handler;
import android.os.Message;

import com.fenbelix.gongfushaonv.book.BookMark;

final class CommentUpdateHandler extends Handler
{
	final CommentsActivity activity;
	
	CommentUpdateHandler(CommentsActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		BookMark comment = (BookMark)msg.obj;
		if(comment.author!=null  && comment.author.length()>1){
			activity.bookComments.updateNote(comment);
		}
		activity.adapter.notifyDataSetChanged();
	}

}
