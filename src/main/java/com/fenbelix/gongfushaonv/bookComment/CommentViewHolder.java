/*
 * Caches one row's views so CommentListAdapter.getView calls findViewById only when a row is first
 * inflated.
 */
package com.fenbelix.gongfushaonv.bookComment;

import android.widget.ImageView;
import android.widget.TextView;

final class CommentViewHolder {
	final CommentListAdapter parent;

	ImageView cover;
	TextView coverText;
	TextView nameText;
	TextView countText;
	TextView reviewText;

	CommentViewHolder(CommentListAdapter parent) {
		this.parent = parent;
	}
}
