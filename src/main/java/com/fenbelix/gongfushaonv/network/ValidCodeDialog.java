/*
 * Captcha dialog shown during registration. It carries the nickname and plain password chosen
 * earlier plus the captcha image URL, and it loads that image through LoginManager.loadCaptcha.
 * The typed code is copied into inputCode. The change button reloads from the same URL, and the OK
 * button hands everything to ValidCodeOkListener, which builds the signup request.
 */
package com.fenbelix.gongfushaonv.network;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;

final class ValidCodeDialog extends Dialog
{
	final LoginManager owner;
	String nickname;
	String password;
	String codeUrl;
	String token;
	/**
	 * Starts empty, so an untouched box fails the OK listener's non-empty check.
	 */
	String inputCode = "";
	boolean active = true;

	public ValidCodeDialog(LoginManager owner, Context context, String nick,
			String pass, String url, String token) {
		super(context, R.style.noback_dialog);
		
		this.owner = owner;
		
		nickname = nick;
		password = pass;
		
		this.token = token;
		this.codeUrl = url;
		
		LoginManager.log("[ValidCodeDialog] nickname=" + nickname);
	}
	
	@Override 
	protected final void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.auth_valid_code);
	     
	     // title
	     TextView title = (TextView) findViewById(R.id.auth_code_title);
		 title.setText(" 验证码");

		 ImageView image = (ImageView)findViewById(R.id.auth_code_image); 
		 try
		 {
			 // If loading throws, the exception is swallowed and the image view stays blank; the
			 // change button can retry the load.
			 image.setImageBitmap(owner.loadCaptcha(codeUrl));
		 } catch (Exception ex)	{}

		 EditText text = (EditText)findViewById(R.id.auth_code_input);
		 text.addTextChangedListener(new ValidCodeTextWatcher(this));

		 title = (TextView)findViewById(R.id.auth_code_info);
		 title.setText("输入图中的字母或数字(不区分大小写)");

		 Button button = (Button) findViewById(R.id.auth_code_change);
		 button.setText("换一张图片");
		 button.setOnClickListener(new RefreshCodeClickListener(this, image));
		 
		 button = (Button) findViewById(R.id.auth_code_ok);
		 button.setText("确定");
		 button.setOnClickListener(new ValidCodeOkListener(this, text));
	}
}
