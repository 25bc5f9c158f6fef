/*
 * Drives the home button of a WebMenuDialog. Touch-down shows the pressed image; touch-up restores
 * it, finishes the menu's activity and dismisses the menu. Returning true consumes all events, so
 * only this listener reacts to the button.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.fenbelix.gongfushaonv.R;

final class HomeTouchListener implements View.OnTouchListener
{
	final WebMenuDialog menu;
	final Button button;

	HomeTouchListener(WebMenuDialog menu, Button button)
	{
		this.menu = menu;
		this.button = button;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			button.setBackgroundResource(R.drawable.menu_home_down);
			break;
		case MotionEvent.ACTION_UP:
			button.setBackgroundResource(R.drawable.menu_home_up);
			menu.activity.finish();
			menu.dismiss();
			break;
		}
		return true;
	}
}
