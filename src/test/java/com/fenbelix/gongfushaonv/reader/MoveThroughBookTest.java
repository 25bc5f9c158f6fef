/*
 * Moves through books in LocalBookReader under Robolectric at 320x480 dp with the Books helpers.
 * Each test writes a book, opens it through the library, sends keys or touches, then waits for the
 * page view to come to rest before checking scrollOffset or the book position. The line walk
 * covers every line of a TXT and a UMD across block changes in both directions. The other tests
 * check page turns, drag and fling, and the jump made by the progress strip.
 */
package com.fenbelix.gongfushaonv.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.KeyEvent;

import com.fenbelix.gongfushaonv.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;
import java.util.List;

/** Moving through a book in LocalBookReader: lines, pages, drag, fling and the progress strip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class MoveThroughBookTest {
	/**
	 * 500 paragraphs span more than one loaded block, so moves cross block edges.
	 */
	static final String TEXT = Books.text(500);

	@Before
	public void setUp() throws Exception {
		AppHost.install();
	}

	/** DPAD down line by line to the end and up again to the start: each line of the book comes to the top once, in order, across the blocks of a TXT and a UMD. */
	@Test
	public void dpadWalksEveryLineAcrossBlocksBothWays() throws Exception {
		String umdText = Books.text(300);
		File[] books = { Books.write("walk.txt", TEXT.getBytes("UTF-8")), Books.write("walk.umd", Books.umd(umdText, "走", "某人", false)) };
		for (File f : books) {
			String text = f.getName().endsWith(".txt") ? TEXT : umdText;
			LocalBookReader r = Books.open(f, 3).get();
			List<String> down = Books.walk(r, KeyEvent.KEYCODE_DPAD_DOWN);
			// startPos > 0 proves the walk down left the first block.
			assertTrue(r.bookView.pageContent.curPage.startPos > 0);
			// Lines joined in order must give back the whole text; strip removes the breaks that
			// line splitting moves around.
			assertEquals(Books.strip(text), Books.strip(String.join("", down)));
			List<String> up = Books.walk(r, KeyEvent.KEYCODE_DPAD_UP);
			// The walk up meets lines last to first, so they are reversed before comparing.
			Collections.reverse(up);
			assertEquals(Books.strip(text), Books.strip(String.join("", up)));
			r.finish();
		}
	}

	/** A tap in the bottom third and volume down turn a page forward (the last line stays in view), the top third and volume up turn it back. */
	@Test
	public void tapThirdsAndVolumeKeysTurnPages() throws Exception {
		LocalBookReader r = Books.open(Books.write("pages.txt", TEXT.getBytes("UTF-8")), 0).get();
		PageView v = r.bookView;
		int lh = v.pageLayout.lineHeight, screen = v.pageLayout.pageBounds.height();
		float before = v.pageLayout.scrollOffset;
		// Two equal points 30 ms apart make a tap at y = 400, in the bottom third of 480.
		Books.touch(v, 30, 160, 400, 160, 400);
		Books.settle(v);
		float page = v.pageLayout.scrollOffset - before;
		// One page is the screen less at least one line and less than two, so the last line stays
		// in view.
		assertTrue(page > screen - 2 * lh && page <= screen - lh);
		Books.touch(v, 30, 160, 100, 160, 100);
		Books.settle(v);
		assertEquals(before, v.pageLayout.scrollOffset, lh);
		Books.key(r, KeyEvent.KEYCODE_VOLUME_DOWN);
		Books.settle(v);
		Books.key(r, KeyEvent.KEYCODE_VOLUME_DOWN);
		Books.settle(v);
		assertEquals(before + 2 * page, v.pageLayout.scrollOffset, lh);
		Books.key(r, KeyEvent.KEYCODE_VOLUME_UP);
		Books.settle(v);
		assertEquals(before + page, v.pageLayout.scrollOffset, lh);
	}

	/** A drag moves the text with the finger; a fling runs on and stops, and a tap after it still turns the page. */
	@Test
	public void dragAndFlingScroll() throws Exception {
		LocalBookReader r = Books.open(Books.write("drag.txt", TEXT.getBytes("UTF-8")), 0).get();
		PageView v = r.bookView;
		// 150 px up in 300 ms steps: slow enough to be a drag, so the offset follows the finger
		// from the top of the book.
		Books.touch(v, 300, 160, 400, 160, 350, 160, 300, 160, 250, 160, 250);
		float dragged = v.pageLayout.scrollOffset;
		assertTrue(dragged > 100 && dragged <= 150);
		// 80 px in 20 ms steps is fast enough to start a fling.
		Books.touch(v, 20, 160, 400, 160, 380, 160, 360, 160, 340, 160, 320);
		Books.settle(v);
		// the fling runs on past the 80 px that the finger moved
		assertTrue(v.pageLayout.scrollOffset > dragged + 80 + 100);
		// Zero velocity after settle means the fling is over and not just paused.
		assertEquals(0, v.flingVelocity);
		float stopped = v.pageLayout.scrollOffset;
		Books.touch(v, 30, 160, 400, 160, 400);
		Books.settle(v);
		// The tap after the fling still moves more than half a screen, so the end of the fling did
		// not swallow it.
		assertTrue(v.pageLayout.scrollOffset > stopped + v.pageLayout.pageBounds.height() / 2);
	}

	/** Dragging the thumb of the right strip to its middle jumps to the middle of the book. */
	@Test
	public void progressStripJumps() throws Exception {
		LocalBookReader r = Books.open(Books.write("jump.txt", TEXT.getBytes("UTF-8")), 0).get();
		PageView v = r.bookView;
		Rect thumb = new Rect(v.scrollBar.scrollRect);
		Rect strip = v.pageLayout.scrollBounds;
		// y is where the finger must end for the thumb to sit halfway along the strip; the finger
		// keeps its offset from the thumb's top (centerY - top).
		float y = strip.top + (strip.height() - (thumb.height() - 40)) / 2f + thumb.centerY() - thumb.top;
		// Down on the thumb, two moves (halfway, then to y), and up at y.
		Books.touch(v, 50, thumb.centerX(), thumb.centerY(), thumb.centerX(), (thumb.centerY() + y) / 2, thumb.centerX(), y, thumb.centerX(), y);
		Books.idle(1500);
		// After the jump has loaded (1.5 s), mode 0 shows the strip has let go of the drag.
		assertEquals(0, v.mode);
		assertEquals(0.5, v.pageLayout.getProgress(), 0.02);
		long at = Books.top(r);
		// The top line's position must be within 1/40 of the book's length from its middle.
		assertTrue(Math.abs(at - r.getPageCount() / 2) < r.getPageCount() / 40);
		AppHost.screenshot(r, "reader-jump");
	}
}
