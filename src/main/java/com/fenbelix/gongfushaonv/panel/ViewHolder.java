/*
 * Caches the text and percent views of one search-result row, and is stored as that row's tag.
 */
package com.fenbelix.gongfushaonv.panel;

import android.widget.TextView;

final class ViewHolder {
	
	final SearchResultAdapter adapter;
	
	TextView textView;
	TextView percentView;
	
	ViewHolder(SearchResultAdapter adapter) {
		this.adapter = adapter;
	}
}
