/*
 * Key listener for a dialog. The back key (keyCode 4) sets the activity's buying flag to true and
 * stops the request it was given.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.fenbelix.gongfushaonv.network.ApiRequest;

final class SecondaryBackKeyListener implements DialogInterface.OnKeyListener {
    final VIPBookListActivity activity;
    final ApiRequest request;

    SecondaryBackKeyListener(VIPBookListActivity vipBookListActivity, ApiRequest apiRequest) {
        this.activity = vipBookListActivity;
        this.request = apiRequest;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == 4) {
            this.activity.buying = true;
            this.request.stop();
        }
        // Returning true for every key keeps the dialog from handling any key itself, so back
        // never dismisses it directly.
        return true;
    }
}
