/*
 * Receives the answer from the RemindDialog opened by BookListHandler code 13. When the user
 * confirms with result 0, it either starts a purchase request or opens PayMainActivity, depending
 * on mode.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.content.Intent;

import com.fenbelix.gongfushaonv.dialog.RemindResultListener;
import com.fenbelix.gongfushaonv.pay.PayMainActivity;

final class ChapterPayCallback implements RemindResultListener {
    final BookListHandler handler;
    final int index;
    final int mode;
    final String url;

    /**
     * Argument order is handler, mode, url, index; BookListHandler passes "ttt" as the mode.
     */
    ChapterPayCallback(BookListHandler bookListHandler, int i, String str, int i2) {
        this.handler = bookListHandler;
        this.mode = i;
        this.url = str;
        this.index = i2;
    }

    @Override
    public final void onResult(int result) {
        if (result == 0) {
            // Only modes 1 and 2 act. Any other mode, or any result other than 0, does nothing.
            if (this.mode == 1) {
                VIPBookListActivity.startPurchaseRequest(this.handler.activity, this.url, this.index);
            } else if (this.mode == 2) {
                Intent intent = new Intent();
                intent.putExtra("url", this.url);
                intent.setClass(this.handler.activity, PayMainActivity.class);
                this.handler.activity.startActivity(intent);
            }
        }
    }
}
