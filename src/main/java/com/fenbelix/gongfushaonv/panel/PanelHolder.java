package com.fenbelix.gongfushaonv.panel;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row views for a CommentAdapter; the owner is fixed at construction.
 */
final class PanelHolder 
{
	TextView titleText;
	TextView summaryText;
	TextView dateText;

	ImageView titleIcon;
	ImageView summaryIcon;
	ImageView dateIcon;

	final CommentAdapter owner;
	
	PanelHolder(CommentAdapter owner)
	{
		this.owner = owner;
	}
}
