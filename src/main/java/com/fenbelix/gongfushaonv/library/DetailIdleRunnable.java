package com.fenbelix.gongfushaonv.library;

final class DetailIdleRunnable implements Runnable {
	final DetailActivity activity;

	DetailIdleRunnable(DetailActivity activity) {
		this.activity = activity;
	}

	/**
	 * Hides the choices on the detail screen when run.
	 */
	public final void run() {
		activity.hideChoices();
	}
}
