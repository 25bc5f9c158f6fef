/*
 * Cancel button of the login dialog: it closes the dialog and then reports code -9998 to the
 * LoginManager through onLoginResult.
 */
package com.fenbelix.gongfushaonv.network;

import android.view.View;

/** 登录框的取消按钮 */
final class LoginDialogCancelClickListener implements View.OnClickListener
{
	final LoginDialog owner;
	
	LoginDialogCancelClickListener(LoginDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		// close dialog
		owner.dismiss();
		owner.owner.onLoginResult(-9998);
	}
}
