/*
 * Sends empty message 1 to the menu's handler, then asks the web view to go back. Exceptions are
 * only printed.
 */
package com.fenbelix.gongfushaonv.dialog;

final class GoBackThread extends Thread {
	GoBackThread(BackTouchListener listener) {
		this.listener = listener;
	}
	
	private final BackTouchListener listener;
	public final void run() {
		try {
			listener.menu.handler.sendEmptyMessage(1);
			listener.menu.webView.goBack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
