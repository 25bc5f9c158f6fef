/*
 * Click handler that calls DetailActivity.changeMode with true for its activity.
 */
package com.fenbelix.gongfushaonv.library;

import android.view.View;

final class DetailFlagOnClickListener implements View.OnClickListener {
	final DetailActivity activity;

	DetailFlagOnClickListener(DetailActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		DetailActivity.changeMode(activity, true);
	}
}
