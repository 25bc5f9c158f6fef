/*
 * Focus handler for the detail screen's search box. It looks up the EditText by id on every call
 * rather than holding it, so that view must be in the activity's current layout.
 */
package com.fenbelix.gongfushaonv.library;

import android.view.View;
import android.widget.EditText;

import com.fenbelix.gongfushaonv.R;

final class DetailSearchFocusListener implements View.OnFocusChangeListener {
	final DetailActivity activity;

	DetailSearchFocusListener(DetailActivity activity) {
		this.activity = activity;
	}

	/**
	 * The hint is cleared on focus only when the field is empty. It is restored on focus loss
	 * whatever the text.
	 */
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			if ((((EditText) activity.findViewById(R.id.lib_detail_search_edit)).getText().toString()).length() == 0) {
				((EditText) activity.findViewById(R.id.lib_detail_search_edit)).setHint("");
			}
		} else {
			((EditText) activity.findViewById(R.id.lib_detail_search_edit)).setHint("输入书名或者作者");
		}
	}
}
