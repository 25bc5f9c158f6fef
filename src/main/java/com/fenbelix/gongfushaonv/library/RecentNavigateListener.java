/*
 * Opens RecentActivity, bringing an existing instance to the front, then finishes the detail
 * activity.
 */
package com.fenbelix.gongfushaonv.library;

import android.content.Intent;
import android.view.View;

final class RecentNavigateListener implements View.OnClickListener {
	final DetailActivity activity;

	RecentNavigateListener(DetailActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		Intent i = new Intent(activity, RecentActivity.class);
        // setFlags replaces all flags rather than adding to them; on this fresh intent the result
        // is the same.
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(i);
        activity.finish();
	}
}
