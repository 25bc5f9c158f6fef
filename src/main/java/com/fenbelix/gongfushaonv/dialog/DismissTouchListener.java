/*
 * Gives an AboutDialog button the same press feedback as the other dialog buttons. Touch-down
 * shows the pressed background and text color; touch-up restores the normal look and dismisses
 * that dialog; other actions, such as move or cancel, change nothing.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.fenbelix.gongfushaonv.R;

final class DismissTouchListener implements View.OnTouchListener
{
	final AboutDialog dialog;
	final Button button;

	DismissTouchListener(AboutDialog dialog, Button button)
	{
		this.dialog = dialog;
		this.button = button;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			button.setBackgroundResource(R.drawable.del_bt_dn);
			button.setTextColor(v.getContext().getResources().getColor(R.color.dialog_but_font_down));
			break;
		case MotionEvent.ACTION_UP:
			button.setBackgroundResource(R.drawable.del_bt_normal);
			button.setTextColor(v.getContext().getResources().getColor(R.color.dialog_but_font_up));
			dialog.dismiss();
			break;
		}
		// False leaves the event to the button's own handling.
		return false;
	}
}
