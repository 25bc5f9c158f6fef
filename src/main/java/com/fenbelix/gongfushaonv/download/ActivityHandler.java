/*
 * Handler built on the download screen's main thread; message 1000, sent after the stored download
 * list changes, makes the list adapter reload and redraw, and other codes are ignored.
 */
package com.fenbelix.gongfushaonv.download;

import android.os.Handler;
import android.os.Message;

final class ActivityHandler extends Handler {
    final DownloadActivity activity;

    ActivityHandler(DownloadActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public final void handleMessage(Message msg) {
        try {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 1000:
                        activity.adapter.refresh();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.handleMessage(msg);
    }
    
}
