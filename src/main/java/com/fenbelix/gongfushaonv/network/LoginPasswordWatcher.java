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
	public final void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
	{
		owner.password = arg0.toString();
	}

	@Override
	public final void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
	{
	}

	@Override
	public final void afterTextChanged(Editable arg0) 
	{
	}

}
