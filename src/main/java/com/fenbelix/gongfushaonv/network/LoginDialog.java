/*
 * Login form dialog owned by a LoginManager. It fills the form from stored credentials and keeps
 * the typed username and password in fields through text watchers. The register link, OK and
 * cancel buttons go to listeners that read those fields. When a saved id exists, the password box
 * holds the placeholder _XIAOKE_, so LoginOkListener sends the stored MD5 password instead of
 * hashing the box contents.
 */
package com.fenbelix.gongfushaonv.network;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.AppUtils;

final class LoginDialog extends Dialog
{
	final LoginManager owner;
	/**
	 * Mirror of the username box, updated by LoginUsernameWatcher; LoginOkListener reads this
	 * field rather than the view.
	 */
	String username = "";
	String password = "";
	/**
	 * Cleared by LoginCancelListener when the login progress dialog is cancelled.
	 */
	boolean active = true;

	public LoginDialog(LoginManager owner, Context context) {
		super(context, R.style.noback_dialog);
		this.owner = owner;
	}

	@Override 
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_login);

		EditText username_text = (EditText) findViewById(R.id.auth_login_username);
		EditText password_text = (EditText) findViewById(R.id.auth_login_password);
		String username = AppUtils.getByreadId(owner.context);
		String password = AppUtils.getPassword(owner.context);
		String md5password = AppUtils.getByreadPassword(owner.context);
		
		// 如果已经登录过，用以后登陆填充登陆框
		if (AppUtils.isNotEmpty(username))
		{
			// set text and message
			username_text.setText(username);
			// The fields are set directly because the watchers are attached only below, so these
			// setText calls do not reach them.
			this.username = username;
			password_text.setText("_XIAOKE_");
			this.password = "_XIAOKE_";
		} else {
			username_text.setText("");
			password_text.setText("");
		}

		// From here on every change, including the setText of the saved username just below, is
		// copied into the username and password fields.
		username_text.addTextChangedListener(new LoginUsernameWatcher(this));
		password_text.addTextChangedListener(new LoginPasswordWatcher(this));

		LoginManager.log("[LoginDialog] byreadID=" + username + " hasPassword=" + AppUtils.isNotEmpty(password) + " hasMd5password=" + AppUtils.isNotEmpty(md5password));
		
		// from saved username
		username_text.setText(username);

		// 登录标题
		TextView title = (TextView) findViewById(R.id.auth_login_title);
		title.setText("登　　录");		

		// set user name text
		title = (TextView)findViewById(R.id.auth_login_username_text);
		title.setText("百阅号：");

		// set password text
		title = (TextView)findViewById(R.id.auth_login_password_text);
		title.setText("密　码：");

		// sign up link
		TextView link = (TextView) findViewById(R.id.auth_login_reg);
		link.setText(Html.fromHtml("<u>注册新帐号</u>"));
		link.setOnClickListener(new RegisterLinkClickListener(this));

		Button button = (Button) findViewById(R.id.auth_login_ok);
		button.setText("登　　录");
		// The OK listener gets the MD5 password read at creation, which it uses only while the
		// placeholder is still in the box.
		button.setOnClickListener(new LoginOkListener(this, password_text, md5password));

		button = (Button) findViewById(R.id.auth_login_cancel);
		button.setText("取　 消");
		button.setOnClickListener(new LoginDialogCancelClickListener(this));
	}
}
