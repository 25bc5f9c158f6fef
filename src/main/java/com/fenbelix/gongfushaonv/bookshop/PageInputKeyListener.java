package com.fenbelix.gongfushaonv.bookshop;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

/**
 * 翻页监听函数，当在编辑文本框内回车时，生成LoadingDialog并启动线程，在子线程中获取翻到的那一页书单列表
 * 
 */
final class PageInputKeyListener implements View.OnKeyListener {
	final BookListActivity activity;

	PageInputKeyListener(BookListActivity parent) {
		activity = parent;
	}

	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		// Enter is acted on at key-down only, as one press also sends a key-up. Only
		// pages from 1 to count are accepted, so with 10 pages both 0 and 11 get the toast.
		if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			( (InputMethodManager) activity.getSystemService( "input_method" ) ).hideSoftInputFromWindow( activity.pageEdit.getWindowToken(),
					0 );

			// 若文本框中没有填页数或页数超出范围，则提示
			if ( ( activity.pageEdit.getText().toString() == null )
					|| ( activity.pageEdit.getText().toString().equals( "" ) )
					|| ( Integer.parseInt( activity.pageEdit.getText().toString() ) <= 0 )
					|| ( Integer.parseInt( activity.pageEdit.getText().toString() ) > Integer.parseInt( activity.bookData.count ) ) ) {
				Toast.makeText( activity, "页数超出范围", Toast.LENGTH_SHORT ).show();
				return false;
			}

			LoadingDialog loadingDialog = new LoadingDialog( activity );
			loadingDialog.show();
			new PageInputThread( this, loadingDialog ).start();
		}

		// Returning false lets the key event continue to the view's default handling.
		return false;
	}
}
