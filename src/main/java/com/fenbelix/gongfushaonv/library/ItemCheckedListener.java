/*
 * Forwards a row checkbox change to the adapter's BookListListener. The checkbox's view id, which
 * LibraryAdapter sets to the row position, is used as the item id.
 */
package com.fenbelix.gongfushaonv.library;

import android.widget.CompoundButton;

/**
 * item选择监听
 */
final class ItemCheckedListener implements CompoundButton.OnCheckedChangeListener {
	
	final LibraryAdapter adapter;
	
	ItemCheckedListener(LibraryAdapter adapter) {
		this.adapter = adapter;
	}
	
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		adapter.listener.onItemChecked(buttonView.getId(), isChecked);
	}
}
