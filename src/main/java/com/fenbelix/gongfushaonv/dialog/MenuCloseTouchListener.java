/*
 * Gives the DownloadMenuDialog close button its press feedback. Touch-down switches it to the
 * pressed background and text color; touch-up restores them and dismisses the menu. The button is
 * read from the dialog's closeButton field on each event, so that field must be set before any
 * touch arrives.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.view.MotionEvent;
import android.view.View;

import com.fenbelix.gongfushaonv.R;

final class MenuCloseTouchListener implements View.OnTouchListener
{
	final DownloadMenuDialog dialog;

	MenuCloseTouchListener(DownloadMenuDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			this.dialog.closeButton.setBackgroundResource(R.drawable.del_bt_dn);
			this.dialog.closeButton.setTextColor(v.getContext().getResources().getColor(R.color.dialog_but_font_down));
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			this.dialog.closeButton.setBackgroundResource(R.drawable.del_bt_normal);
			this.dialog.closeButton.setTextColor(v.getContext().getResources().getColor(R.color.dialog_but_font_up));
			dialog.dismiss();
		}
		
		// False lets the button's own handling see the event too.
		return false;
	}
}
