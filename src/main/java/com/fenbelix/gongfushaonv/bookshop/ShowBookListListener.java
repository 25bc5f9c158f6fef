/*
 * Shows a loading dialog on click, then starts BookListLaunchThread, which opens the book list and
 * dismisses that dialog.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.view.View;

import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

//显示加载框后打开书单页
final class ShowBookListListener implements View.OnClickListener {
	
	final BookShopActivity activity;
	
	ShowBookListListener(BookShopActivity bookShopActivity){
		activity = bookShopActivity;
	}
	
	@Override
	public void onClick(View view) {
		LoadingDialog loading = new LoadingDialog(activity);
		loading.show();
		new BookListLaunchThread(this, loading).start();
	}
	
}
