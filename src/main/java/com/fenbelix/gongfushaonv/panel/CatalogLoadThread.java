/*
 * Runs the catalogue analysis off the calling thread after a half-second pause, then tells the
 * panel's handler whether any entries were found. An exception is printed and no message is sent,
 * and the loading dialog is dismissed in every case.
 */
package com.fenbelix.gongfushaonv.panel;

import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

/**
 * 目录加载线程
 */
final class CatalogLoadThread extends Thread {
    final CatalogPanel panel;
    final LoadingDialog dialog;

    CatalogLoadThread(CatalogPanel panel, LoadingDialog dialog) {
        super();
        this.panel = panel;
        this.dialog = dialog;
    }

    public final void run() {
        try {
            Thread.sleep(500);
            panel.data.start(null, null, panel.reader.bookId);
            if (panel.data.notes.isEmpty()) {
                panel.handler.sendEmptyMessage(0);
            } else {
                panel.handler.sendEmptyMessage(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dialog.dismiss();
        }
    }
}
