/*
 * Runs when the user cancels the login progress dialog: it marks the LoginDialog, reached through
 * the LoginOkListener, as inactive and stops the pending login request.
 */
package com.fenbelix.gongfushaonv.network;

import android.content.DialogInterface;

final class LoginCancelListener implements DialogInterface.OnCancelListener
{
	final LoginOkListener owner;
	final ApiRequest login;
	
	LoginCancelListener(LoginOkListener owner, ApiRequest login)
	{
		this.owner = owner;
		this.login = login;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// 如果发现取消，则转入异常处理
		LoginManager.log("登录进度框，用户取消");
		owner.owner.active = false;
		login.stop();
	}
}
