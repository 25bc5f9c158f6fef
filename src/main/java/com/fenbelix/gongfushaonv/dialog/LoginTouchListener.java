/*
 * The menu's Login button swaps to its pressed image on touch down. On touch up it restores the
 * image, opens the login dialog through a LoginManager bound to the menu's activity and handler,
 * and dismisses the menu.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.network.LoginManager;

final class LoginTouchListener implements View.OnTouchListener {

	final MenuDialog menuDialog;
	final Button button;
	
	
	LoginTouchListener(MenuDialog menuDialog, Button button) {
		this.menuDialog = menuDialog;
		this.button = button;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			button.setBackgroundResource(R.drawable.menu_login_down);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			button.setBackgroundResource(R.drawable.menu_login_up);
			LoginManager loginManager = new LoginManager(menuDialog.activity,menuDialog.handler);
			// showLoginDialog() is called before the menu is dismissed. Its results go to
			// menuDialog.handler, not to this listener.
			loginManager.showLoginDialog();
			menuDialog.dismiss();
		}
		// Consuming every event makes sure the up event is delivered here.
		return true;
	}

}
