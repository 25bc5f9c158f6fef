/*
 * Before loading the next page, compares the current page with the page count, both parsed from
 * strings. E.g. page 2 of 3 shows a LoadingDialog and starts a NextPageThread, while page 3 of 3
 * only shows the out-of-range toast.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.view.View;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

/**
 * 下一页按钮监听函数，生成LoadingDialog并启动子线程，在子线程中获取下一页书单列表
 * 
 */
final class NextPageClickListener implements View.OnClickListener {
	final BookListActivity activity;

	NextPageClickListener(BookListActivity parent) {
		activity = parent;
	}

	@Override
	public final void onClick(View view) {
		if (Integer.parseInt( activity.bookData.page ) < Integer.parseInt( activity.bookData.count )) {
			LoadingDialog loadingDialog = new LoadingDialog( activity );
			loadingDialog.show();
			new NextPageThread( this, loadingDialog ).start();
			return;
		}
		Toast.makeText( activity, "页数超出范围", Toast.LENGTH_SHORT ).show();
	}
}
