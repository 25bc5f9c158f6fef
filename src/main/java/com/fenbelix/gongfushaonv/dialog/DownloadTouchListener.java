/*
 * The Download button shows its pressed image on touch down. On touch up it restores the image,
 * starts DownloadActivity from the menu's activity with an explicit Intent and dismisses the menu.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.download.DownloadActivity;

final class DownloadTouchListener implements View.OnTouchListener {

	final MenuDialog menuDialog;
	final Button button;
	
	
	DownloadTouchListener(MenuDialog menuDialog, Button button) {
		this.menuDialog = menuDialog;
		this.button = button;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			button.setBackgroundResource(R.drawable.menu_download_down);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			button.setBackgroundResource(R.drawable.menu_download_up);
			Intent intent = new Intent();
			intent.setClass(menuDialog.activity, DownloadActivity.class);
			menuDialog.activity.startActivity(intent);
			menuDialog.dismiss();
		}
		// True consumes every event, so ACTION_UP reaches this listener and the button's own click
		// handling does not run.
		return true;
	}

}
