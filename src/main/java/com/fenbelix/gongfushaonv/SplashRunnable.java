/*
 * Waits 1.4 seconds, then calls handleLaunchIntent on the activity. An interrupt or any exception
 * ends the runnable silently.
 */
package com.fenbelix.gongfushaonv;

final class SplashRunnable implements Runnable {
	SplashRunnable(MainActivity activity) {
		this.activity = activity;
	}
	
	private final MainActivity activity;
	public final void run() {
		try {
			Thread.sleep(1400);
			activity.handleLaunchIntent();
		} catch (Exception e) {
		}
	}
}
