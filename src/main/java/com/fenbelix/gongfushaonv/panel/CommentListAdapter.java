/*
 * List adapter for the comments screen that reads its rows from the activity's bookComments.notes
 * on every call. Because of this, replacing the activity's note manager and calling
 * notifyDataSetChanged is enough to refresh the list. Each row is inflated once with a
 * CommentItemHolder as its tag and reused after that. Binding sets the abbreviated text, percent
 * and date, and attaches fresh delete, share and edit listeners bound to that row's BookMark.
 */
package com.fenbelix.gongfushaonv.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.db.AppUtils;

	final class CommentListAdapter extends BaseAdapter {
		
			private LayoutInflater inflater;
			final CommentsActivity activity;

            public CommentListAdapter(CommentsActivity activity,Context context) {
            	super();
            	
            	this.activity = activity;
                inflater = LayoutInflater.from(context);
            }

            @Override
            public final int getCount() {
                return activity.bookComments.notes.size();
            }

            @Override
            public final Object getItem(int position) {
                return activity.bookComments.notes.get(position);
            }

            @Override
            public final long getItemId(int position) {
                // The position doubles as the id, so ids shift when an earlier note is removed.
                return position;
            }

            @Override
            public final View getView(int position, View convertView, ViewGroup parent) {
                CommentItemHolder holder = null;
                View row = convertView;

                BookMark comment = (BookMark)activity.bookComments.notes.get(position);
                // Only a new row is inflated and has its views looked up; a recycled row gets them
                // back from its tag.
                if (convertView == null) {
                    row = inflater
                            .inflate(R.layout.content_list_comment_item, null);
                    holder = new CommentItemHolder(this);
                    holder.icon = (ImageView) row.findViewById(R.id.item_comment_icon);
                    holder.text = (TextView) row.findViewById(R.id.item_comment_text);
                    holder.percent = (TextView) row.findViewById(R.id.item_comment_percent);
                    holder.date = (TextView) row.findViewById(R.id.item_comment_date);

                    holder.deleteButton = (ImageView) row.findViewById(R.id.item_comment_delete);
                    holder.shareButton = (ImageView) row.findViewById(R.id.item_comment_share);
                    holder.editButton = (ImageView) row.findViewById(R.id.item_comment_edit);
                    row.setTag(holder);
                } else{
                    holder = (CommentItemHolder) row.getTag();
                }

                // A non-empty author switches the share button to a view icon; ShareClickListener
                // makes the same check to choose between opening the note and publishing it.
                if(AppUtils.isNotEmpty(comment.author)){
                    holder.shareButton.setImageResource(R.drawable.icon_item_view);
                }else{
                    holder.shareButton.setImageResource(R.drawable.icon_item_share);
                }
                
                String abv = activity.abbreviate(comment.text);
                holder.text.setText(abv);
                holder.percent.setText(comment.percent);

                holder.date.setText(comment.date);
                // New listeners are made on every bind because a recycled row may now show a
                // different note, and its old listeners would still hold the previous BookMark.
                holder.deleteButton.setOnClickListener(new DeleteClickListener(this,comment));
                holder.shareButton.setOnClickListener(new ShareClickListener(this,comment));
                holder.editButton.setOnClickListener(new EditClickListener(this,comment));

                return row;
            }

	}
