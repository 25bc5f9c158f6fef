/*
 * Static helpers that the network tests use to reset app state, to feed touches and keys to
 * screens, and to wait for work done on other threads. freshApp resets process-wide statics, two
 * of them through reflection because they are private. waitFor is the core loop: it polls a
 * supplier, sleeping 30 ms and draining the main looper between polls. dialogWith, started and
 * onDialogThread are built on it. The input helpers end with idle, so work they queue on the main
 * looper has run before the next assertion.
 */
package com.fenbelix.gongfushaonv.network;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.BaseActivity;
import com.fenbelix.gongfushaonv.blog.MySpaceActivity;
import com.fenbelix.gongfushaonv.bookComment.NetCommentActivity;
import com.fenbelix.gongfushaonv.bookshop.BookShopActivity;
import com.fenbelix.gongfushaonv.db.UrlBuilder;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.function.Supplier;

/** Test steps shared by the sign-in, menu and web-screen tests: a fresh app process, taps, keys, waits. */
public final class NetUi {
	/**
	 * Holds only static helpers; never instantiated.
	 */
	private NetUi() {
	}

	/** The host and stand-ins of a fresh app start: the statics a new process begins without. */
	public static void freshApp() throws Exception {
		AppHost.install();
		stubs.StubServer.start();
		// The reset follows start, so the recorded requests count only from this test;
		// RegisterTest relies on that when it expects none.
		stubs.StubServer.reset();
		set(NetworkManager.class, "instance", null);
		set(UrlBuilder.class, "queryParams", "");
		// With the reflective writes above, NetworkManager builds a new instance on its next
		// getInstance and the shared query string starts empty, as after a new process.
		BaseActivity.exitRequested = false;
		MySpaceActivity.active = false;
		NetCommentActivity.loaded = false;
		BookShopActivity.isLoaded = false;
	}

	private static void set(Class<?> c, String name, Object value) throws Exception {
		// getDeclaredField also finds private fields; the null receiver passed to set works only
		// because the fields are static.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** A finger down and up on the view (the menus act on touch, not on click). */
	public static void tap(View v) {
		// Both events share the down time, and the up comes 50 ms after it, at point (1, 1) inside
		// the view.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/** Presses and releases a hardware key on the activity. */
	public static void key(Activity a, int code) {
		// Dispatching through the activity routes the key the same way a real key press would.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle();
	}

	/** Opens the activity's menu with the menu key and returns it. */
	public static Dialog menu(Activity a) {
		// Draining first lets pending work finish before the menu key is sent.
		idle();
		key(a, KeyEvent.KEYCODE_MENU);
		return ShadowDialog.getLatestDialog();
	}

	public static void idle() {
		// Runs every task due on the main looper, on the calling thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's threads and the main looper run until the value is there (null after 10 s). */
	public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
		// The deadline is 10 s from the first poll.
		long end = System.currentTimeMillis() + 10000;
		T v;
		// Boolean.FALSE counts as not there yet, so a Boolean supplier waits for true; any other
		// non-null value is returned at once.
		while ((v = value.get()) == null || Boolean.FALSE.equals(v)) {
			if (System.currentTimeMillis() > end)
				return null;
			Thread.sleep(30);
			idle();
		}
		return v;
	}

	/** Waits for a shown dialog, newer than the given one, whose view of that id has that text. */
	public static Dialog dialogWith(int id, String text) throws InterruptedException {
		return waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			if (d == null || !d.isShowing())
				return null;
			View v = d.findViewById(id);
			// The text only has to be contained, so the caller can pass part of a title or
			// message.
			return v instanceof TextView && ((TextView) v).getText().toString().contains(text) ? d : null;
		});
	}

	/** Waits for the next activity the given one starts. */
	public static Intent started(Activity a) throws InterruptedException {
		// getNextStartedActivity is null until an activity has been started, which keeps waitFor
		// polling.
		return waitFor(() -> shadowOf(a).getNextStartedActivity());
	}

	/** Runs the step on the thread that showed the dialog (RegisterThread keeps the captcha dialog on its own looper), as a user's input would. */
	public static void onDialogThread(Dialog d, Runnable step) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The view has a handler once the dialog's thread has attached its window.
		waitFor(() -> d.getWindow().getDecorView().getHandler()).post(() -> {
			try {
				step.run();
			} finally {
				done.countDown();
			}
		});
		// Returns once the step has finished, or after waitFor's 10 s deadline.
		waitFor(() -> done.getCount() == 0);
	}

	public static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
