/*
 * Feeds the notes of a BookNoteManager to a list view, one row per note, and binds each row's
 * delete, share and edit icons to listener objects that carry that row's note. Deleting goes
 * through a ConfirmDialog and publishing through a PublishDialog, and each dialog reports to a
 * handler bound to this adapter and the note. Rows are recycled through a holder kept in the view
 * tag, so every bind resets the icon, the listeners and the texts. The panel supplies the reader,
 * the inflater and the title shortening.
 */
package com.fenbelix.gongfushaonv.panel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.book.BookNoteManager;
import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.dialog.ConfirmDialog;
import com.fenbelix.gongfushaonv.dialog.PublishDialog;

final class CommentAdapter extends BaseAdapter {
	final CommentPanel panel;
	/**
	 * Left non-final and reached from RefreshHandler through this adapter, which writes published
	 * notes back into it.
	 */
	BookNoteManager data;

	public CommentAdapter(CommentPanel panel, BookNoteManager model) {
		this.panel = panel;
		this.data = model;
	}

	/**
	 * Nothing is sent here: the PublishDialog reports to a SyncHandler for this note, and only
	 * message 0 makes that handler act.
	 */
	public final void syncComment(BookMark comment) {
		SyncHandler handler = new SyncHandler(this, comment);
		PublishDialog dialog = new PublishDialog(this.panel.reader, handler);
		dialog.show();
	}

	public final void confirmDelete(BookMark comment) {
		// Nothing is removed here; CommentPanelDeleteHandler removes the note only when the dialog sends
		// message 0.
		CommentPanelDeleteHandler handler = new CommentPanelDeleteHandler(this, comment);
		ConfirmDialog dialog = new ConfirmDialog(panel.reader, handler, "提  示",
				"确定要删除该条书摘信息？", 2);
		dialog.show();
	}

	@Override
	public final int getCount() {
		// Count and items come straight from data.notes, so any change to that list must be
		// followed by notifyDataSetChanged, as RefreshHandler does.
		return data.notes.size();
	}

	@Override
	public final Object getItem(int position) {
		return data.notes.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id is the row position, so it changes whenever notes are added or removed before it.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		BookMark mark = (BookMark) data.notes.get(position);
		View view;
		CommentPanelItemHolder holder;
		// A new row inflates the item layout with no parent and caches its six child views in a
		// holder set as the tag; a recycled row reads that holder back, so it must have come from
		// this adapter.
		if (convertView == null) {
			view = this.panel.inflater.inflate(
					R.layout.content_list_comment_item, null);
			holder = new CommentPanelItemHolder(this);
			holder.text = (TextView) view
					.findViewById(R.id.item_comment_text);
			holder.percent = (TextView) view
					.findViewById(R.id.item_comment_percent);
			holder.date = (TextView) view
					.findViewById(R.id.item_comment_date);
			holder.deleteButton = (ImageView) view
					.findViewById(R.id.item_comment_delete);
			holder.shareButton = (ImageView) view
					.findViewById(R.id.item_comment_share);
			holder.editButton = (ImageView) view
					.findViewById(R.id.item_comment_edit);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (CommentPanelItemHolder) convertView.getTag();
		}

		// A non-empty author marks the note as published. The icon shows "view", and
		// CommentPanelShareListener applies the same test to open it instead of publishing.
		if (AppUtils.isNotEmpty(mark.author))
			holder.shareButton.setImageResource(R.drawable.icon_item_view);
		else
			holder.shareButton.setImageResource(R.drawable.icon_item_share);
		// Listeners are replaced on every bind because a recycled row may last have shown a
		// different note.
		holder.deleteButton.setOnClickListener(new CommentPanelDeleteListener(this, mark));
		holder.shareButton.setOnClickListener(new CommentPanelShareListener(this, mark));
		holder.editButton.setOnClickListener(new CommentPanelEditListener(this, mark));
		
		// Only the text is passed through the panel's shortenTitle; percent and date are shown as
		// stored.
		String content = this.panel.shortenTitle(mark.text);
		holder.text.setText(content);
		holder.percent.setText(mark.percent);
		holder.date.setText(mark.date);
		return view;
	}
}
