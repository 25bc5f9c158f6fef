package com.fenbelix.gongfushaonv.library;

import android.view.View;

final class DetailRefreshClickListener implements View.OnClickListener {
	final DetailActivity activity;

	DetailRefreshClickListener(DetailActivity activity) {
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
