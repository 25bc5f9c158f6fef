/*
 * Runs behind a LoadingDialog. After 500 ms it reads the typed page again. If that page is out of
 * range it posts message 4 to the BookListActivity handler; otherwise it marks the activity busy
 * and posts message 3. The dialog is dismissed in every case.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Message;

import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

final class PageInputThread extends Thread {
	final PageInputKeyListener listener;
	final LoadingDialog dialog;

	PageInputThread(PageInputKeyListener listener, LoadingDialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		try {
			sleep( 500 );
			// Text that is not a number throws here, so no message is posted.
			int page = Integer.parseInt( listener.activity.pageEdit.getText().toString() );
			if ( ( page <= 0 ) || ( page > Integer.parseInt( listener.activity.bookData.count ) )) {
				Message msg = new Message();
				msg.what = 4;
				listener.activity.handler.sendMessage( msg );
				return;
			}
			
			BookListActivity.markBusy( listener.activity );
			Message msg = new Message();
			msg.what = 3;
			listener.activity.handler.sendMessage( msg );
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			dialog.dismiss();
		}
	}
}
