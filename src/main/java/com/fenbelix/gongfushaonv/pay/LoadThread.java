/*
 * Runs PayDataLoader.loadRecharge off the UI thread, then reports to the handler with 1 when it
 * returns or 2 when it throws. The 200 ms sleep comes before the request.
 */
package com.fenbelix.gongfushaonv.pay;

import android.os.Handler;

final class LoadThread extends Thread {
	final PayMainActivity owner;
	final Handler handler;

	LoadThread(PayMainActivity owner, Handler handler) {
		this.owner = owner;
		this.handler = handler;
	}

	@Override
	public final void run() {
		try {
			sleep(200);
			owner.loader.loadRecharge(owner.url);
			handler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}
}
