package com.fenbelix.gongfushaonv.bookshop;

import android.os.Message;

import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

/**
 * After 500 ms, marks the list busy and posts what 1, so the handler computes and loads the
 * previous page.
 */
final class PreviousPageThread extends Thread {
	
	PreviousPageThread(final PreviousPageClickListener listener, final LoadingDialog loadingDialog) {
        this.listener = listener;
        this.loadingDialog = loadingDialog;
    }

	@Override
	public final void run() {
		try {
			sleep(500);
			
			// Stops the cover loader before the handler loads the page, as the other paging threads
			// do. The dialog is dismissed even if this throws.
			BookListActivity.markBusy(listener.activity);
			
			final Message msg = new Message();
			msg.what = 1;
            listener.activity.handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
            loadingDialog.dismiss();
        }
	}

    private final PreviousPageClickListener listener;
    private final LoadingDialog loadingDialog;
}
