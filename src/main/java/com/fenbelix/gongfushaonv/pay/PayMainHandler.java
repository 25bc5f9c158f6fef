/*
 * Receives LoadThread's result on the UI thread and hides the loading label for any message. For
 * message 1 it shares the loader's titles with the activity, attaches a new PayMainAdapter and
 * enables item clicks. Message 2 is only logged.
 */
package com.fenbelix.gongfushaonv.pay;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fenbelix.gongfushaonv.db.Logger;

final class PayMainHandler extends Handler {
	final PayMainActivity owner;

	PayMainHandler(PayMainActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		owner.loadingView.setVisibility(View.GONE);
		switch (msg.what) {
		case 1:
			owner.titles = owner.loader.titles;
			owner.adapter = new PayMainAdapter(owner);
			owner.listView.setAdapter(owner.adapter);
			owner.listView.setOnItemClickListener(owner.activity);
			break;
		case 2:
			Logger.log(PayMainActivity.TAG, "loading data error.");
			break;
		}
	}
}
