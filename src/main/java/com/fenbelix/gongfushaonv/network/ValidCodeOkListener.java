/*
 * Submits registration once a captcha code is entered. It closes the captcha dialog, shows a
 * cancelable progress dialog, hashes the password with MD5, and starts a ValidCodeRegisterThread
 * on a signup request built from the register URL.
 */
package com.fenbelix.gongfushaonv.network;

import android.view.View;
import android.widget.EditText;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

final class ValidCodeOkListener implements View.OnClickListener
{
	final ValidCodeDialog owner;
	final EditText codeInput;
	
	ValidCodeOkListener(ValidCodeDialog owner, EditText codeInput)
	{
		this.owner = owner;
		this.codeInput = codeInput;
	}
	
	@Override
	public final void onClick(View v) {
		// 隐藏输入软键盘
		AppUtils.hideKeyboard(owner.owner.context, codeInput);
		
		if (AppUtils.isNotEmpty(owner.inputCode))
		{
			// register
			owner.dismiss();
			
			LoadingDialog dialog = new LoadingDialog(owner.owner.context);
			dialog.setCancelable(true);
			dialog.show();

			String md5password = AppUtils.md5(owner.password);
			
			// Parameters are joined as given: for example, nickname tom and code ab12 give the
			// register URL followed by ?name=tom&pwd= plus the MD5 hash, then &ret=ab12.
			String url = owner.owner.context.getString(R.string.register_url) + "?name=" + owner.nickname + "&pwd=" + md5password + "&ret=" + owner.inputCode;
			ApiRequest signup = new ApiRequest(owner.owner.context, url);
			dialog.setOnCancelListener(new ValidCodeCancelListener(this, signup));
			ValidCodeRegisterThread thread = new ValidCodeRegisterThread(this, signup, md5password, dialog);
			thread.start();
		}
		else // input empty string
		{
			// report error dialog
			owner.owner.showWarning("验证码不能为空");
		}
	}
}
