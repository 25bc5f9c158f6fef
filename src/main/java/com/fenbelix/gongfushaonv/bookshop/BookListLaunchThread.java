/*
 * Background step started by ShowBookListListener. After a half-second pause it copies the
 * jsonResult extra from the activity's own intent into a new intent, tags it with list type 400
 * and starts BookListActivity.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.content.Intent;
import android.os.Bundle;

import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

final class BookListLaunchThread extends Thread {
	final ShowBookListListener listener;
	final LoadingDialog dialog;

	BookListLaunchThread(ShowBookListListener showBookListListener, LoadingDialog loadingDialog) {
		listener = showBookListListener;
		dialog = loadingDialog;
	}

	@Override
	public void run() {
		try {
			sleep(500L);
			String json = listener.activity.getIntent().getExtras().getString("jsonResult");
			Bundle bundle = new Bundle();
			bundle.putString("jsonResult", json);
			bundle.putInt("bookList_type", 400);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(listener.activity, BookListActivity.class);
			listener.activity.startActivity(intent);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			dialog.dismiss();
		}
	}
	
}
