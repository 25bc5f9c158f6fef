/*
 * Shared steps for the shop tests. install resets app state and saves an account. open reaches the
 * shop home from the recent-books screen. clickAndOpen, tapRow and touch act on a view, and
 * AppHost.startedBy then collects the activity that was started. install must run before open in
 * each test because it clears the shop's loaded flag, the NetworkManager and BookStore singletons
 * and StubServer's state. waitFor and dialog idle the main looper so posted work runs between
 * checks.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.db.BookStore;
import com.fenbelix.gongfushaonv.network.NetworkManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** The shop tests' shared steps: the app installed, the stand-in running, the saved account, waiting. */
public final class Shop {
	private Shop() {
	}

	/** Installs the app and starts a fresh stand-in; saves the account (null: none) as the app's login does. */
	public static void install(String account, String password) throws Exception {
		AppHost.install();
		// This static flag would otherwise carry over from the previous test in this JVM.
		BookShopActivity.isLoaded = false;
		// The server is started first so that reset acts on a running server and gives each test
		// its own state.
		StubServer.start();
		StubServer.reset();
		// the app's singletons outlive a test method in this JVM: forget those bound to the last app
		for (Class<?> c : new Class<?>[] { NetworkManager.class, BookStore.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		Application app = RuntimeEnvironment.getApplication();
		// A null account saves an empty id and password; otherwise the password is stored as the
		// result of AppUtils.md5, not as typed.
		AppUtils.setByreadId(app, account == null ? "" : account);
		AppUtils.setByreadPassword(app, account == null ? "" : AppUtils.md5(password));
	}

	/** Launches the app and taps the shop tab on the recent-books screen; returns the shop home. */
	public static BookShopActivity open() throws Exception {
		Activity recent = AppHost.launch();
		recent.findViewById(R.id.BookShopButton).performClick();
		return (BookShopActivity) AppHost.startedBy(recent, 8000);
	}

	/** Idles the main looper until the condition holds (fails after 10 s). */
	public static void waitFor(String what, BooleanSupplier done) throws Exception {
		// The deadline is wall-clock, 10000 ms ahead; each pass sleeps 30 ms and then idles the
		// looper, so results posted to the main thread are handled before the next check.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(30);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Clicks the view, then builds the activity the click started (after its request). */
	public static Activity clickAndOpen(Activity from, View view) throws Exception {
		view.performClick();
		// 8000 ms is the longest startedBy waits for the activity that was started.
		return AppHost.startedBy(from, 8000);
	}

	/** Taps row i of a list, then builds the activity that tap started. */
	public static Activity tapRow(Activity from, ListView list, int i) throws Exception {
		ShadowLooper.idleMainLooper();
		// The looper is idled first so the adapter holds its rows; a fresh row from getView with a
		// null convertView is the clicked view, and i serves as both position and id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return AppHost.startedBy(from, 8000);
	}

	/** The dialog on top now, or null. */
	public static Dialog dialog() {
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	/** Presses and releases a view, as a finger does (for views that act on touch events). */
	public static void touch(View v) {
		// Both events use down time and event time 0 at point (1,1) with no meta state, so the
		// view sees a tap near its top-left corner.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * Returns the next activity started from a that has not been taken yet, or null if there is
	 * none; each call takes that activity off Robolectric's record.
	 */
	public static Intent next(Activity a) {
		return Shadows.shadowOf(a).getNextStartedActivity();
	}
}
