/*
 * Opens books of each kind through Books.open and checks what the reader shows first. It covers
 * TXT in several encodings, a text and a picture UMD, and a seeded and a generated BRM. It also
 * checks the one-time help dialog and the guide's seeded note and bookmark. AppHost.install runs
 * before each test, and tests run at 320x480 dp with native graphics so pages are laid out and
 * drawn.
 */
package com.fenbelix.gongfushaonv.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.dialog.HelpDialog;
import com.fenbelix.gongfushaonv.umd.Chapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Opening TXT, UMD and BRM books in LocalBookReader with the extras the library sends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class OpenBookTest {
	static final String TEXT = Books.text(60);

	@Before
	public void setUp() throws Exception {
		AppHost.install();
	}

	/**
	 * Fails if the reader finished, which is how it refuses a book. It finishes the reader once
	 * its stripped text is taken, so each call opens a fresh one.
	 */
	static String opened(String name, byte[] data) throws Exception {
		LocalBookReader r = Books.open(Books.write(name, data), 3).get();
		assertTrue(name, !r.isFinishing());
		String shown = Books.strip(Books.shown(r));
		r.finish();
		return shown;
	}

	/** A TXT book opens at its first line in UTF-8 (with and without BOM), GBK with CR LF, UTF-16LE/BE; a tiny book opens too. */
	@Test
	public void opensTxtInEachEncoding() throws Exception {
		// Every encoding is checked against the same first 100 stripped characters; a leading
		// U+FEFF encoded with the text supplies each byte order mark.
		String start = Books.strip(TEXT).substring(0, 100);
		assertTrue(opened("u8.txt", TEXT.getBytes("UTF-8")).startsWith(start));
		assertTrue(opened("u8bom.txt", ("\uFEFF" + TEXT).getBytes("UTF-8")).startsWith(start));
		assertTrue(opened("gbk.txt", TEXT.replace("\n", "\r\n").getBytes("GBK")).startsWith(start));
		assertTrue(opened("le.txt", ("\uFEFF" + TEXT).getBytes("UTF-16LE")).startsWith(start));
		assertTrue(opened("be.txt", ("\uFEFF" + TEXT).getBytes("UTF-16BE")).startsWith(start));
		// The tiny book is compared whole, so nothing may be shown besides its own text.
		assertEquals("你好，世界", opened("tiny.txt", "你好，世界".getBytes("UTF-8")));
	}

	/** A text UMD opens with its title; a picture UMD is turned away with its toast. */
	@Test
	public void opensTextUmdAndRefusesPictureUmd() throws Exception {
		LocalBookReader r = Books.open(Books.write("text.umd", Books.umd(TEXT, "功夫少女", "某人", false)), 3).get();
		assertEquals("功夫少女", r.getBookTitle());
		assertTrue(Books.strip(Books.shown(r)).startsWith(Books.strip(TEXT).substring(0, 100)));
		r = Books.open(Books.write("pictures.umd", Books.umd(TEXT, "画册", "某人", true)), 3).get();
		// A picture UMD is refused before any page view is made, so bookView stays null.
		assertEquals("暂不支持图片书籍阅读，稍后版本会推出，敬请关注。", ShadowToast.getTextOfLatestToast());
		assertTrue(r.isFinishing());
		assertNull(r.bookView);
	}

	/** The seeded 流氓老师.brm and a BRM made here open at their text. */
	@Test
	public void opensBrm() throws Exception {
		AppHost.launch();
		LocalBookReader r = Books.open(new File("/sdcard/byread/流氓老师.brm"), 3).get();
		assertTrue(!r.isFinishing() && Books.shown(r).length() > 100);
		// The current block ends at the page count, so this book is read in one block.
		assertEquals(r.getPageCount(), r.bookView.pageContent.curPage.endPos);
		r = Books.open(Books.write("made.brm", Books.brm(TEXT, "自制", "某人")), 3).get();
		assertEquals("自制", r.getBookTitle());
		assertTrue(Books.strip(Books.shown(r)).startsWith(Books.strip(TEXT).substring(0, 100)));
	}

	/** Help shows on the first open only. */
	@Test
	public void helpOnFirstOpen() throws Exception {
		// firstOpen is static, so it is set here to keep the result independent of books opened
		// earlier.
		LocalBookReader.firstOpen = true;
		Books.open(Books.write("help1.txt", TEXT.getBytes("UTF-8")), 3);
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help instanceof HelpDialog && help.isShowing());
		help.dismiss();
		Books.open(Books.write("help2.txt", TEXT.getBytes("UTF-8")), 3);
		// The second open shows no dialog, so the latest one is still the dismissed help.
		assertSame(help, ShadowDialog.getLatestDialog());
	}

	/** The guide opens with its sample note over the sentence that describes it and its sample bookmark on the next. */
	@Test
	public void guideShowsSeededNoteAndBookmark() throws Exception {
		AppHost.launch();
		LocalBookReader r = Books.open(new File("/sdcard/byread/使用指南.txt"), 3).get();
		Chapter c = r.bookView.pageContent.curPage;
		StringBuilder noted = new StringBuilder();
		String flagged = null;
		for (int i = 0; i < c.lines.length; i++) {
			// Highlighted lines are joined, since the seeded note may run over several; the first
			// line of type 1 is taken as the bookmarked one.
			if (c.lines[i].highlight != null)
				noted.append(c.chars, c.lines[i].start, c.lines[i].length);
			if (c.lines[i].type == 1 && flagged == null)
				flagged = new String(c.chars, c.lines[i].start, c.lines[i].length);
		}
		assertEquals(((BookMark) r.commentManager.notes.get(0)).text, noted.toString().trim());
		// Only its first 4 characters are looked for, since the bookmarked line may hold just part
		// of the sentence.
		assertTrue(flagged, "这里有一个书签，点击红色图标可以取消它；".contains(flagged.trim().substring(0, 4)));
		if (r.settings.fullScreen)
			Books.touch(r.bookView, 30, 160, 250, 160, 250);
		AppHost.screenshot(r, "reader-guide");
	}
}
