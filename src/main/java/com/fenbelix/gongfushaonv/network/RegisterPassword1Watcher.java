/*
 * Copies the full first password box text into RegisterDialog.password on each change; the second
 * box is tracked separately in password2 by RegisterPassword2Watcher.
 */
package com.fenbelix.gongfushaonv.network;

import android.text.Editable;
import android.text.TextWatcher;

/** 注册第一个密码输入框传播了变化 */
final class RegisterPassword1Watcher implements TextWatcher
{
	final RegisterDialog owner;
	
	RegisterPassword1Watcher(RegisterDialog owner) 
	{
		this.owner = owner;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		owner.password = s.toString();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	{}

	@Override
	public void afterTextChanged(Editable s) 
	{}
}
