/*
 * Share button of a comment row, matching the icon the adapter chose. A note with a non-empty
 * author opens in WebViewActivity with the author value as its argument. Otherwise a publish chain
 * starts: PublishDialog answers to CommentSyncHandler, which runs an AnnotationPublisher, and that
 * publisher's callback, CommentUpdateHandler, may update the note and then refreshes the list.
 */
package com.fenbelix.gongfushaonv.panel;

import android.view.View;

import com.fenbelix.gongfushaonv.BaseActivity;
import com.fenbelix.gongfushaonv.blog.WebViewActivity;
import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.dialog.PublishDialog;

final class ShareClickListener implements View.OnClickListener {
	final CommentListAdapter adapter;
	final BookMark comment;
	ShareClickListener(CommentListAdapter adapter,BookMark comment)
	{
		this.adapter = adapter;
		this.comment = comment;
	}
	@Override
	public final void onClick(View v) {
		if(AppUtils.isNotEmpty(comment.author)){
			//view
			BaseActivity.startLoadingActivity(adapter.activity, WebViewActivity.class,comment.author);
		}else{
			//publish
			 CommentUpdateHandler next = new CommentUpdateHandler(adapter.activity);
			 CommentSyncHandler cap = new CommentSyncHandler(adapter.activity,comment,next);
			 PublishDialog cDialog = new PublishDialog(adapter.activity,cap);
			 cDialog.show();
		}
        
         adapter.notifyDataSetChanged();
	}
}
