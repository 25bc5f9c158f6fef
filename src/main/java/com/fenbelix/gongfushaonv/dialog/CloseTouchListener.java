/*
 * Gives a recharge-dialog button pressed and released looks. On touch-down it swaps in the pressed
 * background and text color; on touch-up it restores the normal ones and dismisses the
 * RechargeDialog it was built with.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.fenbelix.gongfushaonv.R;

final class CloseTouchListener implements View.OnTouchListener
{
	final RechargeDialog dialog;
	final Button button;

	CloseTouchListener(RechargeDialog dialog, Button button)
	{
		this.dialog = dialog;
		this.button = button;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			button.setBackgroundResource(R.drawable.del_bt_dn);
			button.setTextColor(v.getContext().getResources().getColor(R.color.dialog_but_font_down));
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			button.setBackgroundResource(R.drawable.del_bt_normal);
			button.setTextColor(v.getContext().getResources().getColor(R.color.dialog_but_font_up));
			dialog.dismiss();
		}
		// Returning false leaves the event unconsumed, so the button's own press and click
		// handling still runs.
		return false;
	}
}
