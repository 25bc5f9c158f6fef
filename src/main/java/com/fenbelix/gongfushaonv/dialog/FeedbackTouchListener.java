/*
 * Drives the feedback button of a WebMenuDialog. Touch-down swaps in the pressed image; touch-up
 * restores it, closes the menu and opens WebViewActivity on the feedback page, passed under the
 * "url" extra.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.blog.WebViewActivity;

final class FeedbackTouchListener implements View.OnTouchListener
{
	final WebMenuDialog menu;
	final Button button;

	FeedbackTouchListener(WebMenuDialog menu, Button button)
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
			button.setBackgroundResource(R.drawable.menu_feedback_down);
			break;
		case MotionEvent.ACTION_UP:
			button.setBackgroundResource(R.drawable.menu_feedback_up);
			menu.dismiss();
			
			Intent intent = new Intent();
			intent.putExtra("url", "http://support.reader.example/feedback/android-feedback/");
			intent.setClass(menu.activity, WebViewActivity.class);
			// REORDER_TO_FRONT brings forward a WebViewActivity already in the task instead of
			// stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			menu.activity.startActivity(intent);
			
			break;
		}
		// Returning true consumes every event, so the button's own click handling never runs and
		// the touch-up branch is the only trigger.
		return true;
	}
}
