/*
 * Pops a four-button menu over a WebView: back, forward, feedback and home. Each button is wired
 * to its own touch listener, which gets this dialog and that button. The listeners reach the web
 * view, the caller's Handler and the activity through package-visible fields. The menu closes on
 * the Menu key and on touches above a band at the bottom of the display.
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
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.fenbelix.gongfushaonv.R;

/** 网页菜单弹窗 */
public final class WebMenuDialog extends Dialog { 
	/**
	 * The context is cast to Activity. The activity is used for toasts and to read the display
	 * height.
	 */
	public WebMenuDialog(Context context, WebView webView, Handler handler) {
		super(context, R.style.noback_dialog);
		this.activity = (Activity) context;
		this.webView = webView;
		this.handler = handler;
	}
	
	Activity activity;
	WebView webView;
	Handler handler;

	// 常量属性
	private final String feedbackUrl = "http://support.reader.example/feedback/android-feedback/";
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		// Window offsets are set before setContentView. A y of 1000 is a fixed pixel offset from
		// the window's gravity position and is not derived from the screen size.
		wlp.x = 0;
		wlp.y = 1000; // y 的值可以根据实际情况调整
		window.setAttributes(wlp);
		setContentView(R.layout.dialog_webmenu);

		final Button backward = (Button) this.findViewById(R.id.webmenu_back);
		backward.setOnTouchListener(new BackTouchListener(this, backward));

		final Button forward = (Button) this.findViewById(R.id.webmenu_going);
		forward.setOnTouchListener(new ForwardTouchListener(this, forward));

		final Button feedback = (Button) this.findViewById(R.id.webmenu_feedback);
		feedback.setOnTouchListener(new FeedbackTouchListener(this, feedback));

		final Button home = (Button) this.findViewById(R.id.webmenu_home);
		home.setOnTouchListener(new HomeTouchListener(this, home));
	}
	
	/**
	 * 按下菜单键，dismiss当前dialog
	 */
	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			this.dismiss();
			break;
		}
		// The Menu key is still passed to the default handling after dismissing, and all other
		// keys go there unchanged.
		return super.onKeyUp(keyCode, event);
	}
	
	
	/**
	 * Touch屏幕，dismiss当前dialog
	 */
	@Override
	public final boolean onTouchEvent (MotionEvent event) {
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		int screen_height = display.getHeight();
		// With an 800-pixel-high display, a touch with y below 680 closes the menu, while touches
		// in the bottom 120 pixels leave it open.
		if (event.getY() < screen_height - 120) {
			this.dismiss();
		}
		return super.onTouchEvent(event);
	}
}
