/*
 * Click handler that calls LibraryActivity.showDetail with true for its activity, the counterpart
 * of DisableModeClickListener.
 */
package com.fenbelix.gongfushaonv.library;

import android.view.View;

final class EnableModeClickListener implements View.OnClickListener {
	
	final LibraryActivity activity;

	EnableModeClickListener(LibraryActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		LibraryActivity.showDetail(activity, true);
	}
}
