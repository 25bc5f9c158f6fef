/*
 * Touch handler for MenuDialog's home button. ACTION_DOWN shows the pressed drawable; ACTION_UP
 * restores the normal one, opens BookShopActivity from the dialog's activity and dismisses the
 * dialog. Returning true for every event keeps the button's own click handling from running.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.bookshop.BookShopActivity;

/**
 * Attached only when menuType is 2. It returns to BookShopActivity.
 */
final class BookShopHomeTouchListener implements View.OnTouchListener {

	final MenuDialog menuDialog;
	final Button button;
	
	
	BookShopHomeTouchListener(MenuDialog menuDialog, Button button) {
		this.menuDialog = menuDialog;
		this.button = button;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			button.setBackgroundResource(R.drawable.menu_home_down);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			button.setBackgroundResource(R.drawable.menu_home_up);

			Intent intent = new Intent();
			intent.setClass(menuDialog.activity, BookShopActivity.class);
			// An existing BookShopActivity in the task is reordered to the front rather than
			// created again.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// Here the activity starts before the dialog is dismissed, the reverse of the feedback
			// button.
			menuDialog.activity.startActivity(intent);
			menuDialog.dismiss();
		}
		return true;
	}

}
