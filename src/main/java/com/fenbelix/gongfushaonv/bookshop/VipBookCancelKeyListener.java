package com.fenbelix.gongfushaonv.bookshop;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 键位监听器
 */
final class VipBookCancelKeyListener implements DialogInterface.OnKeyListener {
    final VIPBookListActivity activity; // VIP书籍列表

    // 构造函数
    VipBookCancelKeyListener(VIPBookListActivity arg1) {
        super();
        activity = arg1;
    }

    @Override
    public final boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
        // 判断KeyCode是否为返回键
        switch (arg1) {
            // VipDownloadThread reads the recharging flag after its delay and skips the download.
            case KeyEvent.KEYCODE_BACK:
                // 标记在提示对话框中按下了返回键
                activity.recharging = true;
                break;
        }
        // Returns true for every key, so no key press, back included, reaches the dialog's own
        // handling.
        return true;
    }

}
