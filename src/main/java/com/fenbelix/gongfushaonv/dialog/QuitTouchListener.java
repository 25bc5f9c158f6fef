/*
 * The quit button shows its pressed image on touch down. On touch up it restores the image, opens
 * a RemindDialog on the menu's activity with an empty second argument and dismisses the menu;
 * MenuDialog attaches it only when menuType is 1.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.fenbelix.gongfushaonv.R;

final class QuitTouchListener implements View.OnTouchListener {

	final MenuDialog menuDialog;
	final Button button;
	
	
	QuitTouchListener(MenuDialog menuDialog, Button button) {
		this.menuDialog = menuDialog;
		this.button = button;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			button.setBackgroundResource(R.drawable.menu_quit_down);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			button.setBackgroundResource(R.drawable.menu_quit_up);
			new RemindDialog(menuDialog.activity,"").show();
			menuDialog.dismiss();
		}
		return true;
	}

}
