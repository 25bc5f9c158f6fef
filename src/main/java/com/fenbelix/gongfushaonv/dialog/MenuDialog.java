/*
 * A bottom menu dialog that wires each button to its own touch listener, and those listeners read
 * the activity and handler fields to open screens or dialogs and then dismiss the menu. menuType
 * decides whether the last slot quits (1) or returns to the book shop (2). Pressing the menu key,
 * or touching above the bottom 180 pixels of the display, closes it.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Button;

import com.fenbelix.gongfushaonv.R;

public final class MenuDialog extends Dialog {

	// 1: 显示退出按钮, 2: 显示返回书城按钮
	private int menuType;
	
	private final String feedbackUrl = "http://support.bookapp.example/feedback/android-feedback/";
	private final String weiboUrl = "http://read.bookapp.example/mobile/weibosetting";
	
	/**
	 * Read by the touch listeners; the constructor casts the context to it, so the context must be
	 * an Activity.
	 */
	Activity activity;
	Handler handler;
	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public MenuDialog(Context context,Handler handler,int menuType) {
		super(context,R.style.noback_dialog);
		activity = (Activity)context;
		// Passed on to LoginManager by LoginTouchListener, so login results go to the caller's
		// handler.
		this.handler = handler;
		this.menuType = menuType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window is offset to x 0, y 1000 before the layout is set. The buttons below exist
		// only once setContentView has inflated dialog_menu2.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.x = 0;
		lp.y = 1000;
		getWindow().setAttributes(lp);
		
		setContentView(R.layout.dialog_menu2);
		
		Button updateButton = (Button) this.findViewById(R.id.menu_update);
		updateButton.setOnTouchListener(new UpdateTouchListener(this, updateButton));
		Button feedbackButton = (Button) this.findViewById(R.id.menu_feedback);
		feedbackButton.setOnTouchListener(new MenuFeedbackTouchListener(this, feedbackButton));
		Button aboutButton = (Button) this.findViewById(R.id.menu_about);
		aboutButton.setOnTouchListener(new AboutTouchListener(this, aboutButton));
		Button recommendButton = (Button) this.findViewById(R.id.menu_recommend);
		recommendButton.setOnTouchListener(new RecommendTouchListener(this, recommendButton));
		Button loginButton = (Button) this.findViewById(R.id.menu_login);
		loginButton.setOnTouchListener(new LoginTouchListener(this, loginButton));
		Button downloadButton = (Button) this.findViewById(R.id.menu_download);
		downloadButton.setOnTouchListener(new DownloadTouchListener(this, downloadButton));
		Button quitHomeButton = (Button) this.findViewById(R.id.menu_quithome);
		// For any other menuType the quit/home button keeps its layout background and gets no
		// listener.
		switch (menuType) {
		case 1:
			quitHomeButton.setBackgroundResource(R.drawable.menu_quit_up);
			quitHomeButton.setOnTouchListener(new QuitTouchListener(this, quitHomeButton));
			break;
		case 2:
			quitHomeButton.setBackgroundResource(R.drawable.menu_home_up);
			quitHomeButton.setOnTouchListener(new BookShopHomeTouchListener(this, quitHomeButton));
			break;
		default:
			break;
		}
		Button putButton =(Button) this.findViewById(R.id.menu_put);
		putButton.setOnTouchListener(new PutTouchListener(this, putButton));
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// The menu key closes the dialog on release, so pressing menu again hides the menu.
			case KeyEvent.KEYCODE_MENU:
				this.dismiss();
				break;
	
			default:
				break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches above the bottom 180 pixels of the display close the menu: on an 800-pixel-high
		// screen any y below 620 dismisses it.
		Display d = activity.getWindowManager().getDefaultDisplay();
        int h = d.getHeight();
		if(event.getY() < h -180){  	
			this.dismiss();
        }
		return super.onTouchEvent(event);
	}
	
}
