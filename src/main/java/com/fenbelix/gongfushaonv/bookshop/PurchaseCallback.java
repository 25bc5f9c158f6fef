/*
 * Receives the reminder dialog's result for a purchase and keeps the BookInfoPurchaseThread that
 * created it.
 */
package com.fenbelix.gongfushaonv.bookshop;

import com.fenbelix.gongfushaonv.dialog.RemindResultListener;

final class PurchaseCallback implements RemindResultListener {

    final BookInfoPurchaseThread thread;

    PurchaseCallback(BookInfoPurchaseThread thread) {
        this.thread = thread;
    }

	@Override
	public final void onResult(int result) {
	}

}
