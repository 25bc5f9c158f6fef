/*
 * Click handler whose onClick returns at once without any action.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.view.View;

//空事件
final class EmptyClickListener implements View.OnClickListener {
	final BookShopActivity activity;
	
	EmptyClickListener(BookShopActivity bookShopActivity){
		activity = bookShopActivity;
	}

	@Override
	public void onClick(View view) {
		return;
	}

}
