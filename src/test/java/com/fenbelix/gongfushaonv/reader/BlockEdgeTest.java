/*
 * Reads across the edges between text blocks and decoding windows and checks that positions,
 * marks, notes and selections stay where they belong. jump drags the right scroll strip's thumb to
 * a share of the book, and readOn presses down one line at a time until the current block changes.
 * The tests then check the top line, or the lines of the new block, after strip jumps, a GBK
 * character split at a window edge, bookmarks, notes and selections near an edge. rect reads
 * private TextSelector rectangles by reflection.
 */
package com.fenbelix.gongfushaonv.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.db.ScreenScale;
import com.fenbelix.gongfushaonv.umd.Chapter;
import com.fenbelix.gongfushaonv.umd.ReadState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** Reading over the edges of blocks and decoding windows: strip jumps, a split GBK char, bookmark flags, notes, selection. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class BlockEdgeTest {
	@Before
	public void setUp() throws Exception {
		AppHost.install();
	}

	/** Drags the thumb of the right strip, in one move, to the given share of the book. */
	static void jump(PageView v, float share) throws Exception {
		// The thumb is copied because scrollRect may change while the drag runs.
		Rect thumb = new Rect(v.scrollBar.scrollRect), strip = v.pageLayout.scrollBounds;
		// Share 0 puts the thumb's top at the strip's top, and share 1 puts it at strip height
		// minus thumb height plus two gaps. The thumb's center offset is added back because the
		// drag holds the thumb by its center. For example, with a 400 px strip, a 40 px thumb, a
		// gap of 4 and share 0.5, the drag ends 184 px below the strip top plus the half thumb.
		float y = strip.top + share * (strip.height() - thumb.height() + 2 * ScreenScale.gap) + thumb.centerY() - thumb.top;
		Books.touch(v, 50, thumb.centerX(), thumb.centerY(), thumb.centerX(), y, thumb.centerX(), y);
		Books.idle(300);
	}

	/** Line by line down into the next block: each step moves the top line on by one line. */
	static void readOn(LocalBookReader r) throws Exception {
		// Keeps the starting block object and presses down until another block is current, for at
		// most 3000 presses. Every press must move the top position forward by less than 200, so a
		// jump or a step back fails the test at once, and the message shows the old and new
		// positions.
		Chapter block = r.bookView.pageContent.curPage;
		for (int i = 0; i < 3000 && block == r.bookView.pageContent.curPage; i++) {
			long at = Books.top(r);
			Books.key(r, KeyEvent.KEYCODE_DPAD_DOWN);
			long now = Books.top(r);
			assertTrue(at + " -> " + now, now > at && now - at < 200);
		}
		// Waits after the block change so the loading of neighbouring blocks can finish.
		Books.idle(700);
	}

	static Rect rect(TextSelector s, String name) throws Exception {
		// Reflection is used because the selection rectangles are private fields of TextSelector.
		java.lang.reflect.Field f = TextSelector.class.getDeclaredField(name);
		f.setAccessible(true);
		return (Rect) f.get(s);
	}

	/** A strip jump into the next block that the reader holds, then one back into the previous block: reading on goes on in order from each. */
	@Test
	public void stripJumpIntoHeldBlocksReadsOnInOrder() throws Exception {
		LocalBookReader r = Books.open(Notes.book("held", 4700), 0).get();
		PageLoader p = r.bookView.pageContent;
		// The target is the middle of the next block, between the current block's end and the next
		// block's end, taken as a share of getPageCount. Later the middle of the previous block is
		// used.
		jump(r.bookView, (p.curPage.endPos + p.nextPage.endPos) / 2f / r.getPageCount());
		readOn(r);
		jump(r.bookView, (p.prevPage.startPos + p.curPage.startPos) / 2f / r.getPageCount());
		readOn(r);
	}

	/** Strip jumps into paragraphs of 8000 chars, deep inside one and 700 bytes before one's end: the target comes to the top. */
	@Test
	public void stripJumpIntoLongParagraphShowsTarget() throws Exception {
		StringBuilder sb = new StringBuilder();
		// Builds 12 paragraphs, each a "第p段" label, 8000 characters drawn from POOL by (p*7 + j*3)
		// modulo its length, and "。\n".
		for (int p = 0; p < 12; p++) {
			sb.append("第").append(p).append("段");
			for (int j = 0; j < 8000; j++)
				sb.append(Books.POOL.charAt((p * 7 + j * 3) % Books.POOL.length()));
			sb.append("。\n");
		}
		String text = sb.toString();
		LocalBookReader r = Books.open(Books.write("long.txt", text.getBytes("UTF-8")), 0).get();
		// end is the UTF-8 byte offset where paragraph 9 begins, so end - 700 lies 700 bytes
		// before paragraph 8 ends. The other target is 30% into the book.
		int count = r.getPageCount(), end = text.substring(0, text.indexOf("第9段")).getBytes("UTF-8").length;
		for (int target : new int[] { count * 3 / 10, end - 700 }) {
			jump(r.bookView, (float) target / count);
			// The top line must be reached without a negative scroll offset, and it must lie
			// within 1500 of the target.
			assertTrue(r.bookView.pageLayout.scrollOffset >= 0);
			assertTrue(Math.abs(Books.top(r) - target) < 1500);
		}
	}

	/** A GBK char split by the 200 KB window edge reads whole, and the positions after it point at their text (LF and CR LF). */
	@Test
	public void gbkCharOverWindowEdgeReadsWhole() throws Exception {
		for (String nl : new String[] { "\n", "\r\n" }) {
			byte[] all = Books.text(1700).replace("\n", nl).getBytes("GBK");
			// Walks back from 204794 to the last line feed, then pads with 'x' so the inserted
			// text starts at byte 204795. With two GBK bytes per character, that puts 宛 across
			// byte 204800.
			int lf = 204794;
			while (all[lf] != '\n')
				lf--;
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			o.write(all, 0, lf + 1);
			for (int i = lf + 1; i < 204795; i++)
				o.write('x');
			o.write(("随春宛花流" + nl).getBytes("GBK")); // 宛 holds bytes 204799 and 204800
			o.write(all, lf + 1, all.length - lf - 1);
			byte[] data = o.toByteArray();
			LocalBookReader r = Books.open(Books.write("split" + nl.length() + ".txt", data), 0).get();
			// 207800 lies past the window edge, so the block that holds the split character is the
			// one decoded.
			jump(r.bookView, 207800f / data.length);
			Chapter c = r.bookView.pageContent.curPage;
			assertTrue(new String(c.chars).contains("随春宛花流"));
			// The top line index is the scroll offset divided by the line height.
			ReadState top = c.lines[(int) (r.bookView.pageLayout.scrollOffset / r.bookView.pageLayout.lineHeight)];
			String shown = new String(c.chars, top.start, top.length);
			// The shown top line must match the file's bytes at the reported top position, decoded
			// as GBK. CR and LF are compared as spaces, so this also checks that positions after
			// the split character are right.
			assertEquals(shown, new String(data, (int) Books.top(r), shown.getBytes("GBK").length, "GBK").replaceAll("[\r\n]", " "));
			// The reader is finished before the next line-ending variant opens another one.
			r.finish();
		}
	}

	/** A bookmark on a line that the next block shares, removed, leaves no flag there when reading on. */
	@Test
	public void removedBookmarkLeavesNoFlagInNextBlock() throws Exception {
		File f = Books.write("shared.txt", Books.text(300).getBytes("UTF-8"));
		LocalBookReader r = Books.open(f, 0).get();
		// n is the number of lines beyond one screen. Scrolling by n shows the block's last lines,
		// which the next block shares.
		int n = r.bookView.pageContent.curPage.lines.length - r.bookView.pageLayout.visibleLines;
		Notes.scroll(r, n);
		Rect margin = r.bookView.pageLayout.marginBounds;
		// A tap 5 px above the bottom of the margin at x = 8 adds a bookmark to the line there.
		Books.touch(r.bookView, 30, 8, margin.bottom - 5, 8, margin.bottom - 5);
		assertEquals("添加书签成功", ShadowToast.getTextOfLatestToast());
		r.finish();

		r = Books.open(f, 0).get();
		PageView v = r.bookView;
		Notes.scroll(r, n);
		int line = 0;
		// Finds the flagged line (type 1) after reopening, then taps the margin at the middle of
		// that line to remove the bookmark.
		while (v.pageContent.curPage.lines[line].type != 1)
			line++;
		int y = BookmarkSelectionTest.lineY(v, line, v.pageLayout.lineHeight / 2);
		Books.touch(v, 30, 8, y, 8, y);
		assertEquals(0, r.bookmarkManager.notes.size());
		readOn(r);
		// Reading on into the next block must not show a flag left over from the shared line.
		for (ReadState s : v.pageContent.curPage.lines)
			assertNotEquals(1, s.type);
	}

	/** A selection from a few lines before the next block's first char, dragged until that block is current, keeps its end and copies its text there. */
	@Test
	public void selectionFromBeforeBlockEdgeKeepsItsText() throws Exception {
		LocalBookReader r = Books.open(Books.write("edge.txt", Books.text(300).getBytes("UTF-8")), 0).get();
		PageView v = r.bookView;
		Chapter old = v.pageContent.curPage;
		// Scrolls the old block to 5 lines short of its end, so the long press selects text before
		// tailIndex.
		Notes.scroll(r, old.lines.length - v.pageLayout.visibleLines - 5);
		Notes.longPress(v, 100, Notes.lineY(r, 2));
		assertTrue(v.selection.startOffset < old.tailIndex);
		Rect h = rect(v.selection, "endHandleRect");
		// The drag target sits half a line above the page bottom. It is shifted by the handle's
		// offset from endY so that the selection end, and not the touch point, lands there and
		// keeps the page scrolling.
		float x = h.centerX(), y = v.pageLayout.pageBounds.bottom - v.pageLayout.lineHeight / 2f + h.centerY() - v.selection.endY;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h.centerY(), 0));
		int end = 0;
		// Saves endOffset before each move, so end holds the last value seen while the old block
		// was current. At most 99 moves are made.
		for (int i = 1; i < 100 && v.pageContent.curPage == old; i++) {
			end = v.selection.endOffset;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 1, 1, 0));
		Rect menu = rect(v.selection, "menuRect");
		// The menu must stay inside the page. Its left part copies, and the clipboard must match
		// the old block's characters from tailIndex to end.
		assertTrue(menu.bottom <= v.pageLayout.pageBounds.bottom);
		Books.touch(v, 30, menu.left + 10, menu.top + 10, menu.left + 10, menu.top + 10);
		ClipboardManager clip = (ClipboardManager) r.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(new String(old.chars, old.tailIndex, end - old.tailIndex), clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** A bookmark and a note on the next block's first line, made in the block before, are on that line from its first char after reopening and reading on. */
	@Test
	public void marksOnNextBlocksFirstCharStayThere() throws Exception {
		File f = Books.write("first.txt", Books.text(300).getBytes("UTF-8"));
		LocalBookReader r = Books.open(f, 0).get();
		PageView v = r.bookView;
		int n = v.pageContent.curPage.lines.length - v.pageLayout.visibleLines;
		Notes.scroll(r, n);
		Notes.note(r, Notes.lineY(r, 0), "首");
		// The margin's bottom band, one mark icon (36 px) high, marks the line at its top, as in BookmarkSelectionTest: bring the first line there.
		Rect margin = v.pageLayout.marginBounds;
		// Brings the noted first line up to the margin band that the mark icon bookmarks.
		Notes.scroll(r, n - v.pageLayout.lineAt(margin.bottom - 36));
		Books.touch(v, 30, 8, margin.bottom - 5, 8, margin.bottom - 5);
		assertEquals("添加书签成功", ShadowToast.getTextOfLatestToast());
		r.finish();

		r = Books.open(f, 0).get();
		readOn(r);
		ReadState[] lines = r.bookView.pageContent.curPage.lines;
		assertTrue(lines[0].bookmark != null && lines[1].bookmark == null);
		assertEquals(2, lines[0].segments[0][0]);
	}

	/** A note from the line before the next block's first char into that line is drawn there, from the block's first char to the note's end. */
	@Test
	public void noteRunningIntoNextBlockIsDrawnThere() throws Exception {
		File f = Books.write("into.txt", Books.text(300).getBytes("UTF-8"));
		LocalBookReader r = Books.open(f, 0).get();
		PageView v = r.bookView;
		Chapter c = v.pageContent.curPage;
		int n = c.lines.length - v.pageLayout.visibleLines;
		Notes.scroll(r, n - 5);
		Notes.longPress(v, 100, Notes.lineY(r, 4));
		Rect h = rect(v.selection, "endHandleRect");
		// The end handle is dragged to just after the third character of line n, on the line below
		// the press. The handle's offset from endX and endY is added so the selection end, not the
		// touch, lands there.
		float x = v.pageLayout.pageBounds.left + v.paint.measureText(c.chars, c.lines[n].start, 3) + 2 + h.centerX() - v.selection.endX;
		float y = Notes.lineY(r, 5) + h.centerY() - v.selection.endY + v.pageLayout.lineHeight / 2;
		Books.touch(v, 30, h.centerX(), h.centerY(), x, y, x, y);
		Notes.comment(r);
		Notes.save(r, "跨");
		r.finish();

		r = Books.open(f, 0).get();
		readOn(r);
		ReadState[] lines = r.bookView.pageContent.curPage.lines;
		assertTrue(lines[0].highlight != null && lines[1].highlight == null);
		assertEquals(2, lines[0].segments[0][0]);
		assertTrue(lines[0].highlight.text.endsWith(new String(r.bookView.pageContent.curPage.chars, lines[0].start, lines[0].segments[0][1] - lines[0].start)));
	}

	/** A note on a line that the next block shares, made in the block before, is drawn there when reading on. */
	@Test
	public void newNoteOnSharedLinesIsDrawnInNextBlock() throws Exception {
		LocalBookReader r = Books.open(Books.write("shared.txt", Books.text(300).getBytes("UTF-8")), 0).get();
		PageView v = r.bookView;
		Notes.scroll(r, v.pageContent.curPage.lines.length - v.pageLayout.visibleLines);
		Notes.note(r, Notes.lineY(r, 3), "共");
		readOn(r);
		ReadState s = v.pageContent.curPage.lines[3];
		assertTrue(s.highlight != null && s.markCenter);
	}
}
