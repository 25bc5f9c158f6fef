/*
 * Waits 500 ms, marks the BookListActivity busy and posts message 2 to its handler. The loading
 * dialog is dismissed in finally, whether this succeeds, throws or is interrupted.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Message;

import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

final class NextPageThread extends Thread {
	final NextPageClickListener listener;
	final LoadingDialog dialog;

	NextPageThread(NextPageClickListener listener, LoadingDialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		try {
			sleep( 500 );
			BookListActivity.markBusy( listener.activity );
			Message msg = new Message();
			msg.what = 2;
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
