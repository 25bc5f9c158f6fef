/*
 * Opens LibraryActivity, bringing an existing instance to the front instead of stacking a new one,
 * then finishes the detail activity.
 */
package com.fenbelix.gongfushaonv.library;

import android.content.Intent;
import android.view.View;

final class LibraryNavigateListener implements View.OnClickListener {
	final DetailActivity activity;

	LibraryNavigateListener(DetailActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		Intent i = new Intent(activity, LibraryActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(i);
		activity.finish();
	}
}
