/*
 * Drives the forward button of WebMenuDialog. Press and release swap the pressed and normal
 * backgrounds. On release it starts a GoForwardThread if the web view can go forward, or shows a
 * long toast that this is the last page, and it dismisses the menu either way.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.R;

final class ForwardTouchListener implements View.OnTouchListener {
	ForwardTouchListener(WebMenuDialog menu, Button button) {
		this.menu = menu;
		this.button = button;
	}
	
	/**
	 * Package-visible so GoForwardThread can reach the menu's web view and handler.
	 */
	final WebMenuDialog menu;
	private final Button button;
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			button.setBackgroundResource(R.drawable.menu_forward_down);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			button.setBackgroundResource(R.drawable.menu_forward_up);
			if (menu.webView.canGoForward()) {
				new GoForwardThread(this).start();
			} else {
				Toast.makeText(menu.activity, "已到最后一页", Toast.LENGTH_LONG).show();
			}
			menu.dismiss();
		}
		// Every event is consumed, so no click is delivered to the button.
		return true;
	}
}
