/*
 * Copies the full nickname box text into RegisterDialog.nickname on each change, so the register
 * listener sees the latest value without touching the view; the other two callbacks do nothing.
 */
package com.fenbelix.gongfushaonv.network;

import android.text.Editable;
import android.text.TextWatcher;

/** 注册昵称输入框传播了变化 */
final class RegisterNicknameWatcher implements TextWatcher
{
	final RegisterDialog owner;
	
	RegisterNicknameWatcher(RegisterDialog owner) 
	{
		this.owner = owner;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		owner.nickname = s.toString();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	{}

	@Override
	public void afterTextChanged(Editable s) 
	{}

}
