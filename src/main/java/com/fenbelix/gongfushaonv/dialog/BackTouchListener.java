/*
 * Drives the back button of WebMenuDialog. Press and release swap the pressed and normal
 * backgrounds. On release it starts a GoBackThread if the web view has history, or shows a long
 * toast that no earlier page exists, and it closes the menu in both cases.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.R;

final class BackTouchListener implements View.OnTouchListener {
	BackTouchListener(WebMenuDialog menu, Button button) {
		this.menu = menu;
		this.button = button;
	}

	/**
	 * Package-visible so GoBackThread can reach the menu's web view and handler through this
	 * listener.
	 */
	final WebMenuDialog menu;
	private final Button button;
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			button.setBackgroundResource(R.drawable.menu_backward_down);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			button.setBackgroundResource(R.drawable.menu_backward_up);
			if (menu.webView.canGoBack()) {
				new GoBackThread(this).start();
			} else {
				Toast.makeText(menu.activity, "已到最上一页", Toast.LENGTH_LONG).show();
			}
			menu.dismiss();
		}
		// Returning true consumes every touch, so the button's own click handling never runs.
		return true;
	}
}
