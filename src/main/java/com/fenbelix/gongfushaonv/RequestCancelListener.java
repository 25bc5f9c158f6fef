/*
 * Back-key listener for the startActivityWithBundle loading dialog: it flags the activity and
 * stops the in-flight ApiRequest.
 */
package com.fenbelix.gongfushaonv;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.fenbelix.gongfushaonv.network.ApiRequest;

/**
 * <strong>RequestCancelListener</strong> 向服务器发送请求(来自bookshop页面)的cancel键监听器
 */
final class RequestCancelListener implements DialogInterface.OnKeyListener {

    final BaseActivity activity;
    final ApiRequest request;

    RequestCancelListener(BaseActivity activity, ApiRequest request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode,
            KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.cancelRequested = true;
            request.stop();
        }
        // Consumes every key, so back never dismisses the dialog itself.
        return true;
    }

}
