/*
 * The menu's Put button shows its pressed image on touch down. On touch up it restores the image
 * and dismisses the menu. It then opens WebViewActivity on the weibo settings page when the user
 * is logged in, or otherwise runs autoLogin with a WeiboSettingHandler, built around this
 * listener, that receives the login result.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.fenbelix.gongfushaonv.BaseActivity;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.blog.WebViewActivity;
import com.fenbelix.gongfushaonv.network.LoginManager;
import com.fenbelix.gongfushaonv.network.NetworkManager;

final class PutTouchListener implements View.OnTouchListener {

	final MenuDialog menuDialog;
	final Button button;
	
	
	PutTouchListener(MenuDialog menuDialog, Button button) {
		this.menuDialog = menuDialog;
		this.button = button;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			button.setBackgroundResource(R.drawable.menu_put_down);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			button.setBackgroundResource(R.drawable.menu_put_up);
			menuDialog.dismiss();
			if (!NetworkManager.getInstance(menuDialog.activity).isLoggedIn()){
				WeiboSettingHandler handler = new WeiboSettingHandler(this);
				LoginManager loginManager = new LoginManager(menuDialog.activity,handler);
				loginManager.autoLogin();
			}else{
				BaseActivity.startLoadingActivity(menuDialog.activity,WebViewActivity.class,"http://read.bookapp.example/mobile/weibosetting");
			}
		}
		return true;
	}

}
