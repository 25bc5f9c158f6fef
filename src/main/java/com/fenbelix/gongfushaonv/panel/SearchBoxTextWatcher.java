/*
 * Text listener for the search box. Only onTextChanged does work; the other two callbacks are
 * empty.
 */
package com.fenbelix.gongfushaonv.panel;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies the input text into panel.keyword, so the search button can read the latest text without
 * asking the EditText.
 */
final class SearchBoxTextWatcher implements TextWatcher {
	final SearchBoxPanel panel;

	SearchBoxTextWatcher(SearchBoxPanel searchboxpanel) {
		panel = searchboxpanel;
	}

	public final void afterTextChanged(Editable s) {
	}

	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * 输入框文字变化监听
	 */
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// s is the whole text after the change, not the inserted part, so the keyword is replaced
		// rather than appended.
		panel.keyword = s.toString();
	}
}
