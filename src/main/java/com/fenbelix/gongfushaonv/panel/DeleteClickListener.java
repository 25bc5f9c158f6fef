/*
 * Asks for confirmation before deleting a note. The dialog gets a CommentDeleteHandler bound to
 * this row's note, which removes it on message 0. The notifyDataSetChanged here runs right after
 * show, before the dialog is answered.
 */
package com.fenbelix.gongfushaonv.panel;

import android.os.Handler;
import android.view.View;

import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.dialog.ConfirmDialog;

final class DeleteClickListener implements View.OnClickListener 
{
	final CommentListAdapter adapter;
	final BookMark comment;
	
	DeleteClickListener(CommentListAdapter adapter,BookMark comment)
	{
		this.adapter = adapter;
		this.comment = comment;
	}
	
	@Override
	public final void onClick(View v) 
	{
		 Handler h = new CommentDeleteHandler(adapter.activity,comment);
		 ConfirmDialog cDialog = new ConfirmDialog(adapter.activity,h,"提  示","确定要删除该条书摘信息？",2);
		 cDialog.show();
         
         adapter.notifyDataSetChanged();
	}
}
