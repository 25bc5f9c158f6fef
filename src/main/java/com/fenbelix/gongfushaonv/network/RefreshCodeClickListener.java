/*
 * Reloads the captcha image from the dialog's codeUrl when the change-image button is pressed; if
 * loading throws, the exception is swallowed and the old image stays.
 */
package com.fenbelix.gongfushaonv.network;

import android.view.View;
import android.widget.ImageView;

final class RefreshCodeClickListener implements View.OnClickListener
{
	final ValidCodeDialog owner;
	final ImageView image;
	
	RefreshCodeClickListener(ValidCodeDialog owner, ImageView image)
	{
		this.owner = owner;
		this.image = image;
	}
	
	@Override
	public final void onClick(View v) 
	{
		try
		{
			image.setImageBitmap(owner.owner.loadCaptcha(owner.codeUrl));
		} catch (Exception ex) {}
	}

}
