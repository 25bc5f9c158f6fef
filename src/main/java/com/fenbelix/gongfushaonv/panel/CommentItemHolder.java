/*
 * Caches the views of one comment row so a recycled row skips findViewById; the adapter fills it
 * and stores it as the row's tag.
 */
package com.fenbelix.gongfushaonv.panel;

import android.widget.ImageView;
import android.widget.TextView;

final class CommentItemHolder 
{
	ImageView icon;
	TextView text;
	TextView percent;
	TextView date;
	ImageView deleteButton;

	ImageView shareButton; 
	ImageView editButton;
	
	final CommentListAdapter adapter;
	
	CommentItemHolder(CommentListAdapter adapter)
	{
		this.adapter = adapter;	
	}
}
