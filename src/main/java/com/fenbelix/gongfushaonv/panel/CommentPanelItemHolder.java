/*
 * Groups the three labels and three action icons of one note row with the adapter that owns it.
 * The view fields are left for other code to fill.
 */
package com.fenbelix.gongfushaonv.panel;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row views for a CommentAdapter; the owner is fixed at construction.
 */
final class CommentPanelItemHolder 
{
	TextView text;
	TextView percent;
	TextView date;

	ImageView deleteButton;
	ImageView shareButton;
	ImageView editButton;

	final CommentAdapter owner;
	
	CommentPanelItemHolder(CommentAdapter owner)
	{
		this.owner = owner;
	}
}
