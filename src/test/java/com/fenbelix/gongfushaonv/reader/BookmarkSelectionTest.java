/*
 * Tests the left-margin bookmark and long-press text selection by driving touch events on PageView
 * and reading its state. Drawn results are checked by rendering the view to a bitmap and sampling
 * one pixel. lineY turns a line index into a screen y, and longPress idles the looper past the
 * long-press timeout before it lifts. The selection tests read the private handle and menu
 * rectangles by reflection and check the copy and share actions and how far the handles can go.
 */
package com.fenbelix.gongfushaonv.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.umd.Chapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/** Bookmarks from the left margin and text selection with its menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class BookmarkSelectionTest {
	/**
	 * The ARGB colour that the flag pixel must have.
	 */
	static final int FLAG = 0xFFD02020;

	@Before
	public void setUp() throws Exception {
		AppHost.install();
	}

	static int pixel(PageView v, int x, int y) {
		// Draws the whole view into a new bitmap on each call, so the pixel shows the view's
		// current state.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(x, y);
	}

	/** y on the screen of line i of the current block, dy above its baseline. */
	static int lineY(PageView v, int i, int dy) {
		// The baseline of line i is the page top plus (i + 1) line heights, minus the scroll
		// offset. For example, with top 10, line height 30, scroll 45, i = 2 and dy = 15: 10 + 90
		// - 45 - 15 = 40.
		return (int) (v.pageLayout.pageBounds.top + (i + 1) * v.pageLayout.lineHeight - v.pageLayout.scrollOffset) - dy;
	}

	/** The mark icon at the foot of the left margin adds a bookmark to the line there; it is kept, its flag is drawn, and a tap on the flagged line removes it. */
	@Test
	public void marginAddsShowsAndRemovesBookmark() throws Exception {
		File f = Books.write("marks.txt", Books.text(100).getBytes("UTF-8"));
		LocalBookReader r = Books.open(f, 0).get();
		PageView v = r.bookView;
		Rect margin = v.pageLayout.marginBounds;
		Books.touch(v, 30, 8, margin.bottom - 5, 8, margin.bottom - 5);
		assertEquals("添加书签成功", ShadowToast.getTextOfLatestToast());
		// The marked line is the one at the top of the 36 px icon band.
		int line = v.pageLayout.lineAt(margin.bottom - 36);
		assertEquals(1, v.pageContent.curPage.lines[line].type);
		// The line's start position is kept so the same line can be found again after reopening
		// and scrolling.
		long at = v.pageContent.curPage.lines[line].start;
		r.finish();

		r = Books.open(f, 0).get();
		v = r.bookView;
		// Eight down presses move the page before the line is searched for by its start position.
		for (int i = 0; i < 8; i++)
			Books.key(r, KeyEvent.KEYCODE_DPAD_DOWN);
		line = 0;
		while (v.pageContent.curPage.lines[line].start != at)
			line++;
		assertEquals(1, v.pageContent.curPage.lines[line].type);
		int y = lineY(v, line, v.pageLayout.lineHeight / 2);
		// The pixel 8 px above the baseline at x = 8 must be the flag's colour before removal, and
		// any other colour after.
		assertEquals(FLAG, pixel(v, 8, lineY(v, line, 8)));
		Books.touch(v, 30, 8, y, 8, y);
		assertEquals("删除书签成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, v.pageContent.curPage.lines[line].type);
		assertEquals(0, r.bookmarkManager.notes.size());
		assertNotEquals(FLAG, pixel(v, 8, lineY(v, line, 8)));
	}

	/** A long press selects the line; the menu copies it to the clipboard and shares it through a chooser. */
	@Test
	public void longPressSelectsCopiesAndShares() throws Exception {
		LocalBookReader r = Books.open(Books.write("select.txt", Books.text(100).getBytes("UTF-8")), 0).get();
		PageView v = r.bookView;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
		// Idling past the long-press timeout lets the long press fire before the UP event.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 160, 200, 0));
		assertEquals(1, v.mode);
		Chapter c = v.pageContent.curPage;
		int line = v.pageLayout.lineAt(200);
		String selected = new String(c.chars, c.lines[line].start, c.lines[line].length);
		// The pressed line becomes type 2, and its text is what copy and share must produce.
		assertEquals(2, c.lines[line].type);

		Field f = TextSelector.class.getDeclaredField("menuRect");
		f.setAccessible(true);
		Rect menu = (Rect) f.get(v.selection);
		Books.touch(v, 30, menu.left + 10, menu.top + 10, menu.left + 10, menu.top + 10);
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		ClipboardManager clip = (ClipboardManager) r.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(selected, clip.getPrimaryClip().getItemAt(0).getText().toString());

		// The right part of the menu shares, through a chooser that wraps a SEND intent.
		Books.touch(v, 30, menu.right - 10, menu.top + 10, menu.right - 10, menu.top + 10);
		Intent chooser = shadowOf(r).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The subject matches the book's file name, select.txt, without its extension.
		assertEquals("select", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(selected));
		AppHost.screenshot(r, "reader-select");
	}

	static void longPress(PageView v, int x, int y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A long press on a page of one-char lines (a poem's column) finds no line to select and leaves the text as it was. */
	@Test
	public void longPressAmongShortLinesSelectsNothing() throws Exception {
		// 80 lines that each hold one character.
		LocalBookReader r = Books.open(Books.write("column.txt", new String(new char[80]).replace("\0", "风\n").getBytes("UTF-8")), 0).get();
		PageView v = r.bookView;
		longPress(v, 160, 200);
		for (int i = 0; i < v.pageContent.curPage.lines.length; i++)
			assertEquals(0, v.pageContent.curPage.lines[i].type);
	}

	/** The handles of a selection on the middle line of a three-line book reach the first and the last line. */
	@Test
	public void handlesReachFirstAndLastLine() throws Exception {
		LocalBookReader r = Books.open(Books.write("three.txt", "第一行文字在这里。\n第二行文字在这里。\n第三行文字在这里。\n".getBytes("UTF-8")), 0).get();
		PageView v = r.bookView;
		int lh = v.pageLayout.lineHeight;
		longPress(v, 60, lineY(v, 1, lh / 2));
		Rect start = BlockEdgeTest.rect(v.selection, "startHandleRect");
		Books.touch(v, 50, start.centerX(), start.centerY(), start.centerX(), start.centerY() - lh, start.centerX(), start.centerY() - lh);
		Rect end = BlockEdgeTest.rect(v.selection, "endHandleRect");
		Books.touch(v, 50, end.centerX(), end.centerY(), end.centerX(), end.centerY() + lh, end.centerX(), end.centerY() + lh);
		assertEquals(0, v.selection.startSeg);
		assertEquals(0, v.selection.startOffset);
		assertEquals(2, v.selection.endSeg);
	}

	/** At the top of a book of several blocks, the start handle dragged up a line (the page, held at the start, scrolls no further) stays on the lines shown. */
	@Test
	public void handleAtBookTopStaysInBlock() throws Exception {
		LocalBookReader r = Books.open(Books.write("top.txt", Books.text(500).getBytes("UTF-8")), 0).get();
		PageView v = r.bookView;
		int lh = v.pageLayout.lineHeight;
		// Waits up to 5 s for the next block to load, so the book really has more than one block
		// when the handle is dragged.
		for (int i = 0; i < 50 && v.pageContent.nextPage == null; i++)
			Books.idle(100);
		assertTrue(v.pageContent.nextPage != null);
		longPress(v, 60, lineY(v, 2, lh / 2));
		Rect start = BlockEdgeTest.rect(v.selection, "startHandleRect");
		Books.touch(v, 50, start.centerX(), start.centerY(), start.centerX(), start.centerY() - lh, start.centerX(), start.centerY() - lh);
		assertEquals(1, v.selection.startSeg);
		assertEquals(v.pageContent.curPage.lines[1].start, v.selection.startOffset);
	}
}
