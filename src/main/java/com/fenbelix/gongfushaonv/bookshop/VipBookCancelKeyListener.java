package com.fenbelix.gongfushaonv.bookshop;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 键位监听器
 */
final class VipBookCancelKeyListener implements DialogInterface.OnKeyListener {
    final VIPBookListActivity activity; // VIP书籍列表

    // 构造函数
    VipBookCancelKeyListener(VIPBookListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // 判断KeyCode是否为返回键
        switch (keyCode) {
            // VipDownloadThread reads the downloadCancelled flag after its delay and skips the
            // download.
            case KeyEvent.KEYCODE_BACK:
                // 标记在提示对话框中按下了返回键
                activity.downloadCancelled = true;
                break;
        }
        // Returns true for every key, so no key press, back included, reaches the dialog's own
        // handling.
        return true;
    }

}
