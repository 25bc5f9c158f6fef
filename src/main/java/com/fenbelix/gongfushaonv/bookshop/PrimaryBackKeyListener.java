/*
 * Key listener for the loading dialog. The back key (keyCode 4 is KeyEvent.KEYCODE_BACK) sets
 * activity.loading to true and stops the request.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.fenbelix.gongfushaonv.network.ApiRequest;

final class PrimaryBackKeyListener implements DialogInterface.OnKeyListener {
    final VIPBookListActivity activity;
    final ApiRequest request;

    PrimaryBackKeyListener(VIPBookListActivity vipBookListActivity, ApiRequest apiRequest) {
        this.activity = vipBookListActivity;
        this.request = apiRequest;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == 4) {
            // PurchaseThread reports a response only while loading is false, so setting it here
            // makes that thread drop the answer.
            this.activity.loading = true;
            this.request.stop();
        }
        // Returns true for every key, so the dialog never handles any key itself, back included.
        return true;
    }
}
