/*
 * Waits 500 ms and then sends message 9 to the activity's handler, which builds the next-page url
 * and loads more rows on the UI thread.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Message;

import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

final class LoadMoreThread extends Thread {
    final VipBookItemClickListener listener;
    final LoadingDialog dialog;

    LoadMoreThread(VipBookItemClickListener listener, LoadingDialog progressDialog) {
        this.listener = listener;
        this.dialog = progressDialog;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(500);
            Message message = new Message();
            message.what = 9;
            this.listener.activity.handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.dialog.dismiss();
        }
    }
}
