package com.fenbelix.gongfushaonv.network;

import android.content.Context;
import android.os.Handler;

/**
 * Public entry to the login flow for callers outside this package. The handler gets -9999 on
 * success and -9998 on cancel (see LoginManager).
 */
public final class LoginHelper
{
	private final LoginManager manager;

	public LoginHelper(Context context, Handler handler)
	{
		this.manager = new LoginManager(context, handler);
	}

	/** Shows the login dialog, even when already logged in. */
	public final void login()
	{
		manager.showLoginDialog();
	}

	/** Logs in silently with the stored account, or shows the login dialog if none is stored. */
	public final void autoLogin()
	{
		manager.autoLogin();
	}
}
