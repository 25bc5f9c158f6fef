/*
 * Opens the register dialog from the login form, creating it on first use and storing it on the
 * LoginManager so later clicks reuse it.
 */
package com.fenbelix.gongfushaonv.network;

import android.view.View;

final class RegisterLinkClickListener implements View.OnClickListener
{
	final LoginDialog owner;
	
	RegisterLinkClickListener(LoginDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
		if (owner.owner.registerDialog == null)
			owner.owner.registerDialog = new RegisterDialog(owner.owner, owner.owner.context);

		owner.owner.registerDialog.show();
	}
}
