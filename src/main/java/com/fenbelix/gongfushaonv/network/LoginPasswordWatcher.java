/*
 * Copies the whole password box text into LoginDialog.password on every change, so the field
 * always matches what the user sees, including the _XIAOKE_ placeholder until it is edited.
 */
package com.fenbelix.gongfushaonv.network;

import android.text.Editable;
import android.text.TextWatcher;

final class LoginPasswordWatcher implements TextWatcher
{
	final LoginDialog owner;
	
	LoginPasswordWatcher(LoginDialog owner) 
	{
		this.owner = owner;
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		owner.password = s.toString();
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) 
	{
	}

	@Override
	public final void afterTextChanged(Editable s) 
	{
	}

}
