/*
 * Runs when the user cancels the registration progress dialog: it marks the ValidCodeDialog,
 * reached through the ValidCodeOkListener, as inactive and stops the signup request.
 */
package com.fenbelix.gongfushaonv.network;

import android.content.DialogInterface;

final class ValidCodeCancelListener implements DialogInterface.OnCancelListener
{
	final ValidCodeOkListener owner;
	final ApiRequest signup;
	
	ValidCodeCancelListener(ValidCodeOkListener owner, ApiRequest signup)
	{
		this.owner = owner;
		this.signup = signup;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		LoginManager.log("验证码进度框，用户取消");
		owner.owner.active = false;
		signup.stop();
	}
}
