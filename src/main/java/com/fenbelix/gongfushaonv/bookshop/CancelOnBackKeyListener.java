/*
 * Lets the back key cancel a pending purchase request by raising optionFlagD and stopping the
 * request.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.fenbelix.gongfushaonv.network.ApiRequest;

final class CancelOnBackKeyListener implements DialogInterface.OnKeyListener {
	CancelOnBackKeyListener(final BookInfoActivity activity, final ApiRequest request) {
		this.request = request;
        this.activity = activity;
    }

	
	@Override
	public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.optionFlagD = true;
            request.stop();
		}
		// Returning true consumes every key, back included, so the dialog's own key handling does
		// not run.
		return true;
	}

    private final BookInfoActivity activity;
	private ApiRequest request;
}
