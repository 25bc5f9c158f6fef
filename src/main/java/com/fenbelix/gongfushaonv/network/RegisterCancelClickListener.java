/*
 * Only dismisses the register dialog; unlike the login cancel button, it reports no result to
 * LoginManager.
 */
package com.fenbelix.gongfushaonv.network;

import android.view.View;

/** 注册框的取消按钮 */
final class RegisterCancelClickListener implements View.OnClickListener
{
	final RegisterDialog owner;
	
	RegisterCancelClickListener(RegisterDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.dismiss();
	}
}
