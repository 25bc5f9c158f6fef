/*
 * Keeps the full-search panel's keyword equal to the text field's contents by copying the whole
 * text on each change; the before and after callbacks do nothing.
 */
package com.fenbelix.gongfushaonv.panel;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
	
	final FullSearchPanel host;
	
    SearchTextWatcher(FullSearchPanel inst) {
    	
    	host = inst;
    }

	@Override
	public final void afterTextChanged(Editable s) {
		
	}
	
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		
		host.keyword = s.toString();
	}
}
