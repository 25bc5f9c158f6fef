/*
 * Manages the search box hint. Gaining focus with empty text clears the hint, and losing focus
 * always restores it. The box is looked up by id on each call instead of being taken from v.
 */
package com.fenbelix.gongfushaonv.library;

import android.view.View;
import android.widget.EditText;

import com.fenbelix.gongfushaonv.R;

/**
 * 搜索焦点监听
 */
final class SearchFocusListener implements View.OnFocusChangeListener {
	
	final LibraryActivity activity;

	SearchFocusListener(LibraryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			if (((EditText)activity.findViewById(R.id.library_search_edit)).getText().toString().length()==0)
				((EditText)activity.findViewById(R.id.library_search_edit)).setHint("");
		} else 
			((EditText)activity.findViewById(R.id.library_search_edit)).setHint("输入文件名搜索");
	}
}
