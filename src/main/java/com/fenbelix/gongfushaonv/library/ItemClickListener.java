/*
 * Forwards a row click to the adapter's BookListListener, passing the row view's id, which
 * LibraryAdapter sets to the row position.
 */
package com.fenbelix.gongfushaonv.library;

import android.view.View;

/**
 * item点击监听
 */
final class ItemClickListener implements View.OnClickListener {
	
	final LibraryAdapter adapter;
	
	ItemClickListener(LibraryAdapter adapter) {
		this.adapter = adapter;
	}
	
	public final void onClick(View v) {
		adapter.listener.onItemClicked(v.getId());
	}
}
