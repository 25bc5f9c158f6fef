/*
 * Test helpers that open a book in LocalBookReader with the intent extras the library sends, then
 * drive it as a user would. Key presses, clicks, grid cells and toolbar taps are each followed by
 * a short looper run. waitFor is the shared clock: it pumps the Robolectric main looper in real
 * time so background loading, scans and searches can post their results. Private reader state,
 * such as the page view, the toolbar's icon positions and layout values, is reached by reflection
 * through get.
 */
package com.fenbelix.gongfushaonv.panel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.library.BookEntry;
import com.fenbelix.gongfushaonv.reader.BookReader;
import com.fenbelix.gongfushaonv.reader.LocalBookReader;
import com.fenbelix.gongfushaonv.reader.PageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Opens a book in the reader as the library does, and drives it: keys, toolbar taps, waits. */
final class OpenBook {

	/** A TXT book of the given chapters, each a heading "第N章 ..." and lines of text. */
	static File txt(String name, int chapters, int lines) throws Exception {
		// Each chapter is a heading, a blank line, then lines that start with two spaces and
		// contain "第c章第i行", numbered from 0.
		StringBuilder sb = new StringBuilder();
		for (int c = 1; c <= chapters; c++) {
			sb.append("第").append(c).append("章 山路\n\n");
			for (int i = 0; i < lines; i++)
				sb.append("  第").append(c).append("章第").append(i).append("行，少年走过长长的山路。\n");
		}
		// Written under /sdcard in the test file system, replacing any earlier file of that name.
		File f = new File("/sdcard/" + name);
		Files.write(f.toPath(), sb.toString().getBytes("UTF-8"));
		return f;
	}

	/** Starts LocalBookReader with the extras the library sends; bacType -1 leaves full screen off. */
	static LocalBookReader open(File book, int bacType) throws Exception {
		// Installed before every open so the reader finds the app host set up.
		AppHost.install();
		BookEntry e = new BookEntry();
		e.filePath = book.getPath();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), LocalBookReader.class)
				.putExtra("bkintro", e.toBundle()).putExtra("bacType", bacType);
		// setup takes the activity through create, start and resume; idle(300) then lets the first
		// page load.
		LocalBookReader r = Robolectric.buildActivity(LocalBookReader.class, in).setup().get();
		idle(300);
		return r;
	}

	/**
	 * Pumps the looper for ms of real time, using a condition that never holds.
	 */
	static void idle(long ms) throws Exception {
		waitFor(() -> false, ms);
	}

	/**
	 * Polls every 20 ms after running queued main-looper tasks; after the deadline it runs the
	 * looper once more and checks again, so work that lands at the very end still counts.
	 */
	static boolean waitFor(BooleanSupplier done, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) return true;
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		ShadowLooper.idleMainLooper();
		return done.getAsBoolean();
	}

	/**
	 * A full press, down then up, delivered through the activity's key dispatch.
	 */
	static void key(Activity a, int code) throws Exception {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle(100);
	}

	static void click(View v) throws Exception {
		v.performClick();
		idle(100);
	}

	/** Taps the grid cell of the main bar that is shown. */
	static void cell(BookReader r, int pos) throws Exception {
		android.widget.GridView g = r.findViewById(com.fenbelix.gongfushaonv.R.id.panel_main_grid);
		// Taps by position, passing the grid child at index pos as the clicked view.
		g.performItemClick(g.getChildAt(pos), pos, pos);
		idle(100);
	}

	static PageView view(BookReader r) {
		return (PageView) get(r, "bookView");
	}

	/** The panel of the given class that is shown now, or null. */
	static <T extends View> T shown(BookReader r, Class<T> type) {
		// A shown panel sits inside a PanelManager that is the first child of the content view;
		// when that child is something else, the result is null.
		View root = ((ViewGroup) r.findViewById(android.R.id.content)).getChildAt(0);
		if (!(root instanceof PanelManager)) return null;
		for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
			if (type.isInstance(((ViewGroup) root).getChildAt(i))) return type.cast(((ViewGroup) root).getChildAt(i));
		return null;
	}

	/** Taps toolbar icon i (0 chapter, 1 font, 2 light, 3 search, 4 auto) where ReaderToolbar draws it. */
	static void toolbar(BookReader r, int i) throws Exception {
		PageView v = view(r);
		Object bar = get(v, "scrollBar");
		// Taps the centre of icon i where ReaderToolbar laid it out: an icon at x 10 that is 32 px
		// wide is tapped at x 26.
		int x = ((int[]) get(bar, "iconX"))[i] + ((Bitmap[]) get(bar, "icons"))[i].getWidth() / 2;
		int y = ((int[]) get(bar, "iconY"))[i] + ((Bitmap[]) get(bar, "icons"))[i].getHeight() / 2;
		// Events use uptime, with the UP 50 ms after the DOWN, so the page view sees a short tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(100);
	}

	/** The text of the line at the top of the page. */
	static String topLine(BookReader r) throws Exception {
		return view(r).buildRecord().text;
	}

	/**
	 * Looks for the field in the object's class and then in each superclass, so an inherited
	 * private field is found too; throws IllegalArgumentException when no class declares it.
	 */
	static Object get(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (ReflectiveOperationException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException(name);
	}
}
