/*
 * Drives the reader as a user would inside Robolectric. book writes a numbered TXT file; open
 * starts MainActivity with a VIEW intent on it and builds the LocalBookReader that MainActivity
 * asked for; the touch helpers feed MotionEvents to the page view. Robolectric only records the
 * activities an activity starts. So started builds the next recorded one from a Parcel copy of its
 * intent, and result hands the finished child's answer back through callOnActivityResult. Each
 * step idles the main looper so posted work is done before a test checks anything.
 */
package com.fenbelix.gongfushaonv.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The notes tests' shared steps: a book, the reader on it, touches, and activities started for a result. */
public final class Notes {

	/** Writes /sdcard/NAME.txt with the given number of numbered lines. */
	public static File book(String name, int lines) throws Exception {
		File f = new File("/sdcard/" + name + ".txt");
		StringBuilder sb = new StringBuilder();
		// Each line is two spaces, "第", its index, "行：" and a fixed sentence, so lines = 3 gives
		// 第0行 to 第2行; zero lines writes an empty file.
		for (int i = 0; i < lines; i++)
			sb.append("  第").append(i).append("行：这是一行用来写书摘和点评的文字。\n");
		Files.write(f.toPath(), sb.toString().getBytes("UTF-8"));
		return f;
	}

	/** Opens the book as a file manager does (it joins the library) and returns the reader. */
	public static LocalBookReader open(File book) throws Exception {
		Activity main = Robolectric.buildActivity(com.fenbelix.gongfushaonv.MainActivity.class,
				new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(book))).setup().get();
		// The reader's intent may be recorded only after some looper turns, so this polls rather
		// than reading it once.
		await(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
		// getNextStartedActivity takes the intent off the shadow's queue; the reader is built from
		// a Parcel copy so its extras arrive as they would across activities.
		org.robolectric.android.controller.ActivityController<LocalBookReader> c = Robolectric.buildActivity(LocalBookReader.class,
				parcelled(Shadows.shadowOf(main).getNextStartedActivity())).setup();
		ShadowLooper.idleMainLooper();
		readers.put(c.get(), c);
		return c.get();
	}

	/**
	 * Holds the controllers of readers made by open, keyed by the reader. close removes the entry,
	 * so close works only on a reader that open returned and that is still open.
	 */
	private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> readers = new java.util.HashMap<>();

	/** Leaves the reader with the back key; it pauses (its record saved) and closes. */
	public static void close(BookReader r) {
		// The back key goes through the reader's own handler first; the controller then runs the
		// rest of the lifecycle.
		r.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		readers.remove(r).pause().stop().destroy();
		ShadowLooper.idleMainLooper();
	}

	public static PageView page(BookReader r) {
		return r.bookView;
	}

	/** The y of the n-th shown line (0 = top of the page). */
	public static float lineY(BookReader r, int n) {
		PageScroller l = r.bookView.pageLayout;
		// Gives the middle of the n-th shown line, moved up by how far the top line is scrolled
		// past its start: with top 40, line height 30 and scroll offset 75, n = 1 gives 40 + 30 +
		// 15 - 15 = 70.
		return l.pageBounds.top + n * l.lineHeight + l.lineHeight / 2 - l.scrollOffset % l.lineHeight;
	}

	/** The text of the line shown at y. */
	public static String lineText(BookReader r, float y) {
		com.fenbelix.gongfushaonv.umd.Chapter c = r.bookView.pageContent.curPage;
		// lineAt maps y to an index into the current block's lines, whose start and length point
		// into the block's chars.
		com.fenbelix.gongfushaonv.umd.ReadState s = c.lines[r.bookView.pageLayout.lineAt(y)];
		return new String(c.chars, s.start, s.length);
	}

	/** The note highlighted on the line shown at y, or null. */
	public static com.fenbelix.gongfushaonv.book.BookMark highlightAt(BookReader r, float y) {
		return r.bookView.pageContent.curPage.lines[r.bookView.pageLayout.lineAt(y)].highlight;
	}

	/** Scrolls the page by whole lines with the d-pad keys (negative: up). */
	public static void scroll(BookReader r, int lines) {
		int key = lines > 0 ? android.view.KeyEvent.KEYCODE_DPAD_DOWN : android.view.KeyEvent.KEYCODE_DPAD_UP;
		for (int i = 0; i < Math.abs(lines); i++)
			r.onKeyDown(key, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, key));
		ShadowLooper.idleMainLooper();
	}

	public static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	public static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	public static void longPress(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the looper 1500 ms with the finger still down lets the long-press timeout fire
		// before the UP arrives; the UP keeps the DOWN's time, so the view sees one gesture.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Selects the line at y with a long press and taps "comment" in the selection menu. */
	public static void commentOn(BookReader r, float y) throws Exception {
		longPress(r.bookView, 100, y);
		comment(r);
	}

	/** Taps "comment" in the selection menu. */
	public static void comment(BookReader r) throws Exception {
		PageView v = r.bookView;
		// The menu's bounds and icons are private to TextSelector, so they are read by reflection;
		// renaming either field makes this throw NoSuchFieldException.
		Field f = TextSelector.class.getDeclaredField("menuRect");
		f.setAccessible(true);
		android.graphics.Rect menu = (android.graphics.Rect) f.get(v.selection);
		f = TextSelector.class.getDeclaredField("menuIcons");
		f.setAccessible(true);
		int copyWidth = ((android.graphics.Bitmap[]) f.get(v.selection))[0].getWidth();
		// Taps 4 px past the first icon's right edge and 4 px below the menu's top: a menu at left
		// 50 with a 40 px icon is tapped at x 94.
		tap(v, menu.left + copyWidth + 4, menu.top + 4);
	}

	/** Makes a note on the line at y with the given comment, through the selection menu and the note form. */
	public static void note(BookReader r, float y, String comment) throws Exception {
		commentOn(r, y);
		save(r, comment);
	}

	/** Saves the note form that the comment menu opened, with the given comment. */
	public static void save(BookReader r, String comment) {
		CommentAddActivity form = started(r, CommentAddActivity.class);
		type(form, com.fenbelix.gongfushaonv.R.id.View_ComContent, comment);
		form.findViewById(com.fenbelix.gongfushaonv.R.id.view_comment_add_ok).performClick();
		result(form, r, 1);
	}

	/** A copy made through a Parcel, as extras cross from one activity to another. */
	public static Intent parcelled(Intent in) {
		Parcel p = Parcel.obtain();
		in.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent out = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return out;
	}

	/** Builds the activity that the given one started last. */
	public static <T extends Activity> T started(Activity from, Class<T> cls) {
		// Taking the intent removes it, so each started activity can be built once; nothing, or
		// any class but cls, fails the test and names what was there.
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(cls.getName()))
			throw new AssertionError("not started: " + cls.getSimpleName() + ", got " + next);
		T a = Robolectric.buildActivity(cls, parcelled(next)).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** Hands the finished child's result to the parent's onActivityResult. */
	public static void result(Activity child, Activity parent, int requestCode) {
		ShadowActivity c = Shadows.shadowOf(child);
		if (!child.isFinishing())
			throw new AssertionError("still open: " + child);
		Intent data = c.getResultIntent() == null ? null : parcelled(c.getResultIntent());
		Shadows.shadowOf(parent).callOnActivityResult(requestCode, c.getResultCode(), data);
		ShadowLooper.idleMainLooper();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Idles the main looper until the condition holds (background threads run meanwhile). */
	public static void await(BooleanSupplier done) throws Exception {
		// Gives up after 10 s of wall time, polling every 20 ms; the last check lets a condition
		// that turned true at the deadline pass.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		if (!done.getAsBoolean())
			throw new AssertionError("timed out");
	}
}
