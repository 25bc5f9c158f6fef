/*
 * Drives the recharge button of a RechargeDialog. Touch-down shows the pressed look; touch-up
 * restores the normal look, dismisses the dialog and starts PayMainActivity, passing it the
 * recharge address as the "url" extra.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.pay.PayMainActivity;

final class RechargeButtonTouchListener implements View.OnTouchListener
{
	final RechargeDialog dialog;
	final Button button;

	RechargeButtonTouchListener(RechargeDialog dialog, Button button)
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
			
			Intent intent = new Intent();
			// The address is the "recharge" field the dialog parsed from its JSON reply.
			intent.putExtra("url", dialog.balance.rechargeUrl);
			intent.setClass(dialog.activity, PayMainActivity.class);
			dialog.activity.startActivity(intent);
		}
		return false;
	}
}
