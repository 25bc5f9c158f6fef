/*
 * On touch up the Recommend button restores its image, closes the menu and opens the SMS composer
 * with no recipient and a prefilled recommendation text.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.fenbelix.gongfushaonv.R;

final class RecommendTouchListener implements View.OnTouchListener {

	final MenuDialog menuDialog;
	final Button button;
	
	
	RecommendTouchListener(MenuDialog menuDialog, Button button) {
		this.menuDialog = menuDialog;
		this.button = button;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			button.setBackgroundResource(R.drawable.menu_recommend_down);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			button.setBackgroundResource(R.drawable.menu_recommend_up);
			menuDialog.dismiss();
			// 通过短信推荐给好友
			Uri uri = Uri.parse("smsto:");
			Intent intent = new Intent(Intent.ACTION_SENDTO,uri);
			intent.putExtra("sms_body", "Hi！最近我用书香在手机上看书，下载阅读都非常方便哦，你也可以试试，可以到http://m.bookapp.example直接下载。");
			menuDialog.activity.startActivity(intent);
		}
		return true;
	}

}
