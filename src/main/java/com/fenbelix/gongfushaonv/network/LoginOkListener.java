/*
 * Handles the login button. After checking that both fields are filled, it shows a cancelable
 * progress dialog, chooses the MD5 password, asks LoginManager for the login request and runs it
 * on a LoginDialogThread.
 */
package com.fenbelix.gongfushaonv.network;

import android.view.View;
import android.widget.EditText;

import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

final class LoginOkListener implements View.OnClickListener
{
	final LoginDialog owner;
	final EditText passwordInput;
	final String md5Password;
	
	LoginOkListener(LoginDialog owner, EditText passwordInput, String md5Password)
	{
		this.owner = owner;
		this.passwordInput = passwordInput;
		this.md5Password = md5Password;
	}
	
	@Override
	public final void onClick(View v) {
		// 隐藏软键盘
		AppUtils.hideKeyboard(owner.owner.context,passwordInput);

		// 用户名或密码为空，返回错误
		if (!AppUtils.isNotEmpty(owner.username) || !AppUtils.isNotEmpty(owner.password)) {
			// Empty input shows a warning and leaves the login dialog open; no request is made.
			owner.owner.showWarning("百阅号和密码不能为空");
			return;
		}

		// 打开登录进度框
		LoadingDialog dialog = new LoadingDialog(owner.owner.context);
		dialog.setMessage("登录中...");
		dialog.setCancelable(true);
		dialog.show();

		/**
		 * 如果密码框仍是占位符"_XIAOKE_"，
		 * 那么改用原始的md5password
		 */
		String md5password = "";
		// Example: an untouched prefilled form sends the cached MD5, while typing abc replaces the
		// placeholder and sends the MD5 of abc.
		if (owner.password.equals("_XIAOKE_"))
			// 用过去缓存中的md5密码
			md5password = md5Password;
		else
			// 用新输入的密码产生
			md5password = AppUtils.md5(owner.password);
		
		// 产生登录请求
		ApiRequest login = owner.owner.createLoginRequest(owner.username, md5password);
		
		// 设置取消请求回调函数
		dialog.setOnCancelListener(new LoginCancelListener(this, login));
		
		// The cancel listener set above already holds this request, so cancelling the progress
		// dialog stops the request this thread runs.
		LoginDialogThread thread = new LoginDialogThread(this, login, md5password, dialog);
		thread.start();
	}
}
