/*
 * Acts as the background ticker for LoadingDialog: every 200 ms while animating is set, it
 * advances frame and posts message 1 to the dialog's handler, which redraws the images on the
 * handler's thread.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.os.Message;

final class LoadingAnimThread extends Thread
{
	final LoadingDialog dialog;

	LoadingAnimThread(LoadingDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void run()
	{
		try
		{
			while (this.dialog.animating)
			{
				Thread.sleep(200L);
				// frame runs from 0 up to images.length inclusive and then wraps, and the handler
				// treats images.length as an all-dark frame; with ten images that is an
				// eleven-step cycle.
				if (this.dialog.frame < this.dialog.images.length)
					this.dialog.frame += 1;
				else
					this.dialog.frame = 0;

				Message msg = new Message();
				msg.what = 1;
				this.dialog.handler.sendMessage(msg);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Resets the shared state however the loop ends.
			this.dialog.frame = 0;
			this.dialog.animating = false;
		}
	}
}
