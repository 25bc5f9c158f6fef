/*
 * Sends empty message 1 to the menu's handler, then asks the web view to go forward. Exceptions
 * are only printed.
 */
package com.fenbelix.gongfushaonv.dialog;

final class GoForwardThread extends Thread {
	GoForwardThread(ForwardTouchListener listener) {
		this.listener = listener;
	}
	
	private final ForwardTouchListener listener;
	public final void run() {
		try {
			listener.menu.handler.sendEmptyMessage(1);
			listener.menu.webView.goForward();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
