/*
 * Applies a LoadingDialog's requests on the thread that created the dialog: message 1 repaints the
 * loading images for the current frame, and message 2 sets the loading text from the "text" entry
 * of the message data.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;

final class LoadingHandler extends Handler
{
	final LoadingDialog dialog;

	LoadingHandler(LoadingDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		// Messages are skipped if the handling thread has been interrupted.
		if (!Thread.currentThread().isInterrupted())
		{
			switch (msg.what)
			{
				case 1:
				{
					// Light the images up to the current frame; all go dark once the frame reaches the end
					for (int i = 0; i < this.dialog.images.length; i++)
					{
						// Example with ten images: frame 3 lights images 0 to 3 and leaves 4 to 9
						// dark, while frame 10 darkens them all.
						if (this.dialog.frame == this.dialog.images.length
								|| i > this.dialog.frame)
						{
							this.dialog.images[i]
									.setBackgroundResource(R.drawable.loading1);
						}
						else
						{
							this.dialog.images[i]
									.setBackgroundResource(R.drawable.loading2);
						}
					}
				}
					break;
				case 2:
					TextView tv = (TextView) this.dialog
							.findViewById(R.id.loading_text);
					tv.setText(msg.getData().getString("text"));
					break;
			}
		}
		super.handleMessage(msg);
	}
}
