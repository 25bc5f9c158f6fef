/*
 * Click handler that calls LibraryActivity.showDetail with false for its activity.
 * EnableModeClickListener is the counterpart and passes true.
 */
package com.fenbelix.gongfushaonv.library;

import android.view.View;

final class DisableModeClickListener implements View.OnClickListener {
	
	final LibraryActivity activity;

	DisableModeClickListener(LibraryActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		LibraryActivity.showDetail(activity, false);
	}
}
