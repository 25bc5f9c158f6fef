/*
 * Click handler for LibraryActivity that ignores the clicked view and holds nothing but the
 * activity reference.
 */
package com.fenbelix.gongfushaonv.library;

import android.view.View;

final class SearchClickListener implements View.OnClickListener {
	
	final LibraryActivity activity;

	SearchClickListener(LibraryActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Refreshing only reruns the activity's search filter.
	 */
	public final void onClick(View v) {
		activity.filterBySearch();
	}
}
