/*
 * Starts a previous-page load from a button tap. On page 1 or below it shows a short out-of-range
 * toast; otherwise it shows a loading dialog while PreviousPageThread runs.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.view.View;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

final class PreviousPageClickListener implements View.OnClickListener {
	PreviousPageClickListener(final BookListActivity activity) {
        this.activity = activity;
    }
	
	@Override
	public final void onClick(final View v) {
		// page is a string, so a null or non-numeric value throws here.
		final int n = Integer.parseInt(activity.bookData.page);
		if (n <= 1) {
			Toast.makeText(activity, "页数超出范围", Toast.LENGTH_SHORT).show();
		} else {
			final LoadingDialog loadingDialog = new LoadingDialog(activity);
			loadingDialog.show();
            final PreviousPageThread thread = new PreviousPageThread(this, loadingDialog);
			thread.start();
		}
	}

    /**
     * Left package-private because PreviousPageThread reads the activity through this listener.
     */
    final BookListActivity activity;
}
