/*
 * Registration form dialog. It labels the nickname box and the two password boxes and copies their
 * text into the nickname, password and password2 fields through watchers. Its OK button goes to a
 * RegisterClickListener that reads those fields. RegisterLinkClickListener keeps one instance per
 * LoginManager and shows it again, so the fields and the layout built here last between showings.
 */
package com.fenbelix.gongfushaonv.network;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.panel.HintClearListener;

final class RegisterDialog extends Dialog
{
	final LoginManager owner;
	String nickname = "";
	String password = "";
	String password2 = "";
	boolean active = true;
	
	public RegisterDialog(LoginManager owner, Context context) {
		super(context, R.style.noback_dialog);
		this.owner = owner;
	}
	
	@Override 
	protected final void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.auth_register);
	     
	     // The nickname logged here is the field's current value, which is empty on first creation
	     // because no watcher has run yet.
	     LoginManager.log("[SignupDialog] nickname=" + nickname);
	     
	     EditText nickname_text = (EditText) findViewById(R.id.auth_reg_nickname);
	     EditText password_text = (EditText) findViewById(R.id.auth_reg_password1);
		 EditText password2_text = (EditText) findViewById(R.id.auth_reg_password2);

		 nickname_text.setOnTouchListener(new HintClearListener());
		 password_text.setOnTouchListener(new HintClearListener());
		 password2_text.setOnTouchListener(new HintClearListener());

		 // The watchers keep the fields in step with each box; the OK listener relies on these
		 // fields and does not read the views.
		 nickname_text.addTextChangedListener(new RegisterNicknameWatcher(this));
		 password_text.addTextChangedListener(new RegisterPassword1Watcher(this));
		 password2_text.addTextChangedListener(new RegisterPassword2Watcher(this));
		 
	     TextView title = (TextView) findViewById(R.id.auth_reg_title);
		 title.setText("注　　册");
		
		 title = (TextView)findViewById(R.id.auth_reg_nickname_text);
		 title.setText("填写昵称");

		 title = (TextView)findViewById(R.id.auth_reg_password1_text);
		 title.setText("密码设定");

		 title = (TextView)findViewById(R.id.auth_reg_password2_text);
		 title.setText("密码确认");

		 Button button = (Button) findViewById(R.id.auth_reg_cancel);
		 button.setText("取　 消");
		 button.setOnClickListener(new RegisterCancelClickListener(this));

		 button = (Button) findViewById(R.id.auth_reg_ok);
		 button.setText("注　册");
		 button.setOnClickListener(new RegisterClickListener(this, password2_text));
	}
}
