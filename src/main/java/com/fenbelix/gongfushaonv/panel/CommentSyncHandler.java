/*
 * Runs after the publish dialog answers. On code 0 it reads the "sync" flag from the message data
 * (false when absent), maps it to sync type 1 or 0, and starts an AnnotationPublisher for the
 * bound note with next as its callback.
 */
package com.fenbelix.gongfushaonv.panel;

import android.os.Handler;
import android.os.Message;

import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.reader.AnnotationPublisher;

final class CommentSyncHandler extends Handler
{
	final CommentsActivity activity;
	final BookMark comment;
	final Handler next;

	CommentSyncHandler(CommentsActivity activity,BookMark comment,Handler next)
	{
		this.activity = activity;
		this.comment = comment;
		this.next = next;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		
		switch(msg.what){
		case 0: //OK
			boolean publish = msg.getData().getBoolean("sync", false);
			int syncType = publish?1:0;
			AnnotationPublisher ap = new AnnotationPublisher(activity,comment,syncType);
			ap.setCallback(next);			
			break;
		default:
			break;
			
		}

	}
	
	
}
