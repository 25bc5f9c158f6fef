/*
 * Reacts to the lib_detail_txt_read checkbox in DetailActivity by refreshing the list, swapping
 * the checkbox image to match its state and restarting the hide timer for the choices.
 */
package com.fenbelix.gongfushaonv.library;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fenbelix.gongfushaonv.R;

final class TxtCheckListener implements CheckBox.OnCheckedChangeListener {
	final DetailActivity activity;

	TxtCheckListener(DetailActivity activity) {
		this.activity = activity;
	}

	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.refreshList();
		if (isChecked) {
			((CheckBox) activity.findViewById(R.id.lib_detail_txt_read)).setButtonDrawable(R.drawable.lib_det_checked);
		} else {
			((CheckBox) activity.findViewById(R.id.lib_detail_txt_read)).setButtonDrawable(R.drawable.lib_det_unchecked);
		}
		// Removing the pending task first makes each toggle restart the 3000 ms delay instead of
		// queuing several hides.
		activity.handler.removeCallbacks(activity.hideChoicesTask);
		activity.handler.postDelayed(activity.hideChoicesTask, 3000);
	}
}
