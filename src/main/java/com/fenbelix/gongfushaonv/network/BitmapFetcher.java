package com.fenbelix.gongfushaonv.network;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Loads images through NetworkManager, so the request is signed and carries the session cookie
 * (the captcha is tied to the session).
 */
final class BitmapFetcher
{
	private static BitmapFetcher instance;
	private final Context context;

	private BitmapFetcher(Context context)
	{
		this.context = context;
	}

	static BitmapFetcher getInstance(Context context)
	{
		if (instance == null)
			instance = new BitmapFetcher(context.getApplicationContext());
		return instance;
	}

	/** Returns the decoded image, or null on any failure. */
	final Bitmap getBitmap(String url)
	{
		return NetworkManager.getInstance2(context).getImage2(url);
	}
}
