/*
 * Click handler that calls DetailActivity.changeMode with false for its activity.
 */
package com.fenbelix.gongfushaonv.library;

import android.view.View;

final class DetailFlagOffClickListener implements View.OnClickListener {
	final DetailActivity activity;

	DetailFlagOffClickListener(DetailActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		DetailActivity.changeMode(activity, false);
	}
}
