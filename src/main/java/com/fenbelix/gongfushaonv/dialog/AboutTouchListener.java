/*
 * Gives the menu's About button a pressed image on touch down. On touch up it restores the image,
 * shows an AboutDialog over the menu's activity and closes the menu.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.fenbelix.gongfushaonv.R;

final class AboutTouchListener implements View.OnTouchListener {

	final MenuDialog menuDialog;
	final Button button;
	
	
	AboutTouchListener(MenuDialog menuDialog, Button button) {
		this.menuDialog = menuDialog;
		this.button = button;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			button.setBackgroundResource(R.drawable.menu_about_down);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			button.setBackgroundResource(R.drawable.menu_about_up);
			new AboutDialog(menuDialog.activity).show();
			menuDialog.dismiss();
		}
		// Returning true for every event keeps this button receiving the rest of the gesture,
		// including ACTION_UP.
		return true;
	}

}
