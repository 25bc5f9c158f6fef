/*
 * Mirrors the password field into CardSendActivity.cardPassword on each edit. The before and after
 * callbacks stay empty because onTextChanged already sees the full new text.
 */
package com.fenbelix.gongfushaonv.pay;

import android.text.Editable;
import android.text.TextWatcher;

final class CardPassWatcher implements TextWatcher {
	final CardSendActivity owner;
	CardPassWatcher(CardSendActivity owner){
		this.owner=owner;
	}
	@Override
	public final void afterTextChanged(Editable s) {		
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {		
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		owner.cardPassword=s.toString();
	}

}
