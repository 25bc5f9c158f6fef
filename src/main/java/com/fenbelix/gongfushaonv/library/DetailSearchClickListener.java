/*
 * Search-button handler for DetailActivity. It keeps no state of its own and leaves both steps to
 * the activity.
 */
package com.fenbelix.gongfushaonv.library;

import android.view.View;

final class DetailSearchClickListener implements View.OnClickListener {
	final DetailActivity activity;

	DetailSearchClickListener(DetailActivity activity) {
		this.activity = activity;
	}

	/**
	 * Hides the choices first, then reruns the search filter.
	 */
	public final void onClick(View v) {
		activity.hideChoices();
		activity.filterBySearch();
	}
}
