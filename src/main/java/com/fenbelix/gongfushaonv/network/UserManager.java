package com.fenbelix.gongfushaonv.network;

import android.content.Context;

/**
 * Login state of the user: logged in while a ticket-granting ticket is stored.
 */
public final class UserManager
{
	private static UserManager instance;
	private final Context context;

	private UserManager(Context context)
	{
		this.context = context;
	}

	public static UserManager getInstance(Context context)
	{
		if (instance == null)
			instance = new UserManager(context.getApplicationContext());
		return instance;
	}

	public final boolean isLogin()
	{
		return NetworkManager.getInstance2(context).isLoggedIn();
	}
}
