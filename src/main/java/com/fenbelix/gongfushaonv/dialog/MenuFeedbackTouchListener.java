/*
 * Feedback button of MenuDialog. On ACTION_UP it restores the normal drawable, closes the menu and
 * opens WebViewActivity with the feedback page passed as the url extra. Other actions such as
 * ACTION_MOVE change nothing, yet every event is consumed by the true return, so the button's
 * click listener never fires.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.blog.WebViewActivity;

/**
 * The same touch pattern as the other menu buttons: the pressed drawable on down, then the action
 * on up.
 */
final class MenuFeedbackTouchListener implements View.OnTouchListener {

	final MenuDialog menuDialog;
	final Button button;
	
	
	MenuFeedbackTouchListener(MenuDialog menuDialog, Button button) {
		this.menuDialog = menuDialog;
		this.button = button;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			button.setBackgroundResource(R.drawable.menu_feedback_down);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			button.setBackgroundResource(R.drawable.menu_feedback_up);
			// The menu is closed before the activity starts, so it is gone when the user comes
			// back.
			menuDialog.dismiss();
			Intent intent = new Intent();
			intent.putExtra("url", "http://support.bookapp.example/feedback/android-feedback/");
			intent.setClass(menuDialog.activity, WebViewActivity.class);
			// If a WebViewActivity is already in the task, it is brought forward and reused.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			menuDialog.activity.startActivity(intent);
		}
		return true;
	}

}
