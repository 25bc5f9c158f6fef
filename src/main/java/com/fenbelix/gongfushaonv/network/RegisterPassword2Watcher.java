package com.fenbelix.gongfushaonv.network;

import android.text.Editable;
import android.text.TextWatcher;

/** 注册第二个密码输入框传播了变化 */
final class RegisterPassword2Watcher implements TextWatcher
{
	final RegisterDialog owner;
	
	RegisterPassword2Watcher(RegisterDialog owner) 
	{
		this.owner = owner;
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
	{
		owner.password2 = arg0.toString();
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
	{}

	@Override
	public void afterTextChanged(Editable arg0) 
	{}

}
