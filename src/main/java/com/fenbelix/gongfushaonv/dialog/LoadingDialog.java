/*
 * Shows a loading screen with a row of images that light up in turn and a line of text. show looks
 * up the image views and starts a LoadingAnimThread; that thread and LoadingHandler share the
 * images, animating and frame fields, and only the handler touches the views. dismiss clears
 * animating, so the thread's loop ends after its current sleep.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.fenbelix.gongfushaonv.R;

public final class LoadingDialog extends Dialog
{
	ImageView[] images;
	boolean animating;
	int frame;
	Handler handler = new LoadingHandler(this);
	
	public LoadingDialog(Context context)
	{
		super(context, R.style.noback_dialog);
	}
	
	/**
	 * The text goes through the handler as message 2, so the view is updated on the handler's
	 * thread whichever thread calls this.
	 */
	public final void setMessage(String text)
	{
		Message msg = new Message();
		msg.what = 2;
		msg.getData().putString("text", text);
		this.handler.sendMessage(msg);
	}

	@Override
	public final void dismiss()
	{
		super.dismiss();
		this.animating = false;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
	}
	
	@Override
	public final void show()
	{
		super.show();
		
		// The views are looked up after super.show, by which point onCreate has set the layout.
		// images must be filled before the thread starts, because the handler indexes it on each
		// tick.
		this.images = new ImageView[] {
				(ImageView) findViewById(R.id.loading_image01),
				(ImageView) findViewById(R.id.loading_image02),
				(ImageView) findViewById(R.id.loading_image03),
				(ImageView) findViewById(R.id.loading_image04),
				(ImageView) findViewById(R.id.loading_image05),
				(ImageView) findViewById(R.id.loading_image06),
				(ImageView) findViewById(R.id.loading_image07),
				(ImageView) findViewById(R.id.loading_image08),
				(ImageView) findViewById(R.id.loading_image09),
				(ImageView) findViewById(R.id.loading_image10) };
		
		this.frame = 0;
		this.animating = true;
		new LoadingAnimThread(this).start();
	}
}
