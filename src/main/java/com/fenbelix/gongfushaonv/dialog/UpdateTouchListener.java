/*
 * The update button shows its pressed image on touch down. On touch up it restores the image and
 * dismisses the menu. When the user is already logged in it shows a latest-version ConfirmDialog
 * at once; otherwise it runs autoLogin with an UpdateHandler that shows that dialog when it gets
 * message -9999.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.network.LoginManager;
import com.fenbelix.gongfushaonv.network.NetworkManager;

final class UpdateTouchListener implements View.OnTouchListener {

	final MenuDialog menuDialog;
	final Button button;
	
	
	UpdateTouchListener(MenuDialog menuDialog, Button button) {
		this.menuDialog = menuDialog;
		this.button = button;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			button.setBackgroundResource(R.drawable.menu_update_down);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			button.setBackgroundResource(R.drawable.menu_update_up);
			menuDialog.dismiss();
			// Logged-in state is read from the shared NetworkManager bound to the menu's activity.
			if (!NetworkManager.getInstance(menuDialog.activity).isLoggedIn()){
				UpdateHandler handler = new UpdateHandler(this);
				LoginManager loginManager = new LoginManager(menuDialog.activity,handler);
				loginManager.autoLogin();
			}else{
				new ConfirmDialog(menuDialog.activity,new Handler(),"提示信息","您当前是最新版本！",1).show();
			}
		}
		return true;
	}

}
