/*
 * Wraps activity.hideChoices in a Runnable so it can be posted or run later through any API that
 * takes a Runnable.
 */
package com.fenbelix.gongfushaonv.library;

final class HideChoicesRunnable implements Runnable {
	final DetailActivity activity;

	HideChoicesRunnable(DetailActivity activity) {
		this.activity = activity;
	}

	/**
	 * Hides the choices on the detail screen when run.
	 */
	public final void run() {
		activity.hideChoices();
	}
}
