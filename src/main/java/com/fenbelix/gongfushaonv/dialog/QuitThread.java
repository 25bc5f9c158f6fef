/*
 * After a 200 ms wait, logs out through the NetworkManager singleton for the dialog's activity.
 * The finally block then sets BaseActivity.exitRequested and finishes that activity, whether or
 * not logout threw.
 */
package com.fenbelix.gongfushaonv.dialog;

import com.fenbelix.gongfushaonv.BaseActivity;
import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.network.NetworkManager;

final class QuitThread extends Thread {
	QuitThread(RemindOkTouchListener listener) {
		this.listener = listener;
	}
	
	private final RemindOkTouchListener listener;
	public final void run() {
		try {
			sleep(200);
			NetworkManager.getInstance(listener.dialog.activity).logout();
			Logger.info("QUIT", "QUIT");
		} catch (Exception e) {
			e.printStackTrace();
			Logger.info("QUIT", "Exception");
		} finally {
			BaseActivity.exitRequested = true;
			Logger.info("QUIT", "Finish" + BaseActivity.exitRequested);
			listener.dialog.activity.finish();
		}
	}
}
