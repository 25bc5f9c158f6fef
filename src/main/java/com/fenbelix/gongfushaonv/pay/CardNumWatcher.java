/*
 * Copies the card number field's text into CardSendActivity.cardNumber on every change, so the
 * submit check and SendCardTask read the current input without asking the view.
 */
package com.fenbelix.gongfushaonv.pay;

import android.text.Editable;
import android.text.TextWatcher;

final class CardNumWatcher implements TextWatcher {
	final CardSendActivity owner;
	CardNumWatcher(CardSendActivity owner){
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
		owner.cardNumber=s.toString();
	}

}
