/*
 * Exercises the three panels that move the reader to another place in the book: the catalogue, the
 * bookmark list and the full-text search. Books are generated by OpenBook.txt or copied from a raw
 * resource and opened in LocalBookReader. Each test taps a list row and checks the text of the
 * line now at the top of the page through OpenBook.topLine. A TXT book's catalogue comes from a
 * background heading scan started in the panel; once saved, it is read back on the next open.
 * Bookmarks are written straight into BookStore before the book opens. Rows are rebuilt from the
 * adapter, so they can be checked whether or not the ListView has laid them out.
 */
package com.fenbelix.gongfushaonv.panel;

import static com.fenbelix.gongfushaonv.panel.OpenBook.*;
import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.db.BookStore;
import com.fenbelix.gongfushaonv.reader.LocalBookReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The catalogue, the bookmark list and the full-text search, each jumping into the book. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class ContentPanelsTest {

	static ListView list(View panel) {
		return panel.findViewById(R.id.content_listview);
	}

	/**
	 * Builds the row view at pos fresh from the adapter, with no convert view, and reads the text
	 * of the TextView with the given id.
	 */
	static String row(ListView l, int pos, int id) {
		return ((TextView) l.getAdapter().getView(pos, null, l).findViewById(id)).getText().toString();
	}

	/**
	 * Clicks by position, with a null view and the position as the id; 200 ms of idle time lets
	 * the panel close and the page jump.
	 */
	static void tapRow(ListView l, int pos) throws Exception {
		l.performItemClick(null, pos, pos);
		idle(200);
	}

	@Test
	public void catalogueOfATxtBookByHeadingScan() throws Exception {
		// 8 chapters of 189 lines each, so every chapter is one eighth of the book.
		File book = txt("catalog.txt", 8, 189);
		LocalBookReader r = open(book, -1);
		toolbar(r, 0);
		CatalogPanel p = shown(r, CatalogPanel.class);
		// A TXT book with no saved catalogue shows a placeholder and its analyse button instead of
		// the list.
		assertEquals(View.VISIBLE, p.findViewById(R.id.content_temp).getVisibility());
		assertEquals("本书暂无目录信息\n点击开始分析目录", ((TextView) p.findViewById(R.id.content_create)).getText().toString());
		click(p.findViewById(R.id.content_btn_create));
		// The scan runs off the main thread; waitFor pumps the looper until the list appears or 10
		// s pass.
		assertTrue(waitFor(() -> list(p).getVisibility() == View.VISIBLE, 10000));
		// Every text line also contains "第N章", so a count of 8 shows the scan matches headings and
		// skips those lines.
		assertEquals("headings only, not the 第…章 inside lines", 8, list(p).getCount());
		assertEquals("第1章 山路", row(list(p), 0, R.id.item_chapter_text).trim());
		assertEquals("0.0%", row(list(p), 0, R.id.item_chapter_percent));
		float third = Float.parseFloat(row(list(p), 2, R.id.item_chapter_percent).replace("%", ""));
		// Chapters are the same size, so chapter 3 starts at 2 / 8 = 25 % of the book, allowing 1
		// % either way.
		assertEquals(25, third, 1);
		// Row 5 is chapter 6, since rows count from 0.
		tapRow(list(p), 5);
		assertNull(shown(r, CatalogPanel.class));
		assertTrue(topLine(r), topLine(r).startsWith("第6章"));

		LocalBookReader again = open(book, -1);
		toolbar(again, 0);
		CatalogPanel saved = shown(again, CatalogPanel.class);
		assertEquals("read back from the BookChapter table", 8, list(saved).getCount());
		// With the rows stored, the placeholder is GONE and no scan is needed.
		assertEquals(View.GONE, saved.findViewById(R.id.content_temp).getVisibility());
		tapRow(list(saved), 7);
		assertTrue(topLine(again), topLine(again).startsWith("第8章"));
	}

	@Test
	public void headingScanRules() throws Exception {
		// The two headings in the first lines lie less than 1 % of the file apart, so only the
		// first is kept.
		StringBuilder sb = new StringBuilder("第1章 开始\n第2章 太近\n"); // less than 1% apart: one entry
		while (sb.toString().getBytes("UTF-8").length < 20480 - 40) sb.append("  少年走过长长的山路。\n");
		while (sb.toString().getBytes("UTF-8").length < 20480 - 7) sb.append("a");
		sb.append("第9章 山路\n"); // "第9章" ends the first 20 KB block
		// 2000 more lines put "第10章" far enough from the other headings to be listed.
		for (int i = 0; i < 2000; i++) sb.append(i == 1500 ? "第10章 结尾\n" : "  少年走过长长的山路。\n");
		File book = new File("/sdcard/rules.txt");
		Files.write(book.toPath(), sb.toString().getBytes("UTF-8"));
		LocalBookReader r = open(book, -1);
		toolbar(r, 0);
		CatalogPanel p = shown(r, CatalogPanel.class);
		click(p.findViewById(R.id.content_btn_create));
		assertTrue(waitFor(() -> list(p).getVisibility() == View.VISIBLE, 10000));
		// Two rows show that the near heading was merged away and the heading cut by the block end
		// was not found.
		assertEquals(2, list(p).getCount());
		assertEquals("第1章 开始", row(list(p), 0, R.id.item_chapter_text).trim());
		assertEquals("第10章 结尾", row(list(p), 1, R.id.item_chapter_text).trim());
	}

	@Test
	public void catalogueOfAUmdBookFromItsTags() throws Exception {
		File book = new File("/sdcard/catalog.umd");
		// The UMD book comes from the raw resource "second", copied to /sdcard so the reader can
		// open it by path.
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.second)) {
			Files.copy(in, book.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		LocalBookReader r = open(book, -1);
		toolbar(r, 0);
		CatalogPanel p = shown(r, CatalogPanel.class);
		// A UMD book carries its chapters in its tags, so the list shows at once with no scan
		// button.
		assertEquals(View.VISIBLE, list(p).getVisibility());
		int n = list(p).getCount();
		assertTrue(n > 1);
		String title = row(list(p), n - 1, R.id.item_chapter_text);
		tapRow(list(p), n - 1);
		// Compares the first two characters of the trimmed last title with the top line.
		assertTrue(topLine(r) + " / " + title, topLine(r).trim().startsWith(title.trim().substring(0, 2)));
	}

	@Test
	public void bookmarkListJumpsAndDeletes() throws Exception {
		File book = txt("marks.txt", 8, 189);
		String text = new String(Files.readAllBytes(book.toPath()), "UTF-8");
		BookStore store = BookStore.getInstance(RuntimeEnvironment.getApplication());
		for (String at : new String[] {"第1章第9行", "第2章第50行"}) {
			// Every generated line starts with two spaces, so indexOf minus 2 is the start of the
			// line holding the text.
			BookMark m = new BookMark(0, text.indexOf(at) - 2, at, "1.00%", book.getPath());
			// A fixed date string, so the row's date text can be compared exactly.
			m.date = "2024-1-1  08:00";
			store.insertBookMark(m, "BookMarks");
		}
		LocalBookReader r = open(book, -1);
		key(r, KeyEvent.KEYCODE_MENU);
		click(r.findViewById(R.id.panel_main_button_3));
		cell(r, 3);
		BookmarkPanel p = shown(r, BookmarkPanel.class);
		assertEquals(2, list(p).getCount());
		assertEquals("2024-1-1  08:00", row(list(p), 0, R.id.item_bookmark_date));
		// The list order is not assumed: the row holding "第2章第50行" is found by its text.
		int pos = row(list(p), 0, R.id.item_bookmark_text).equals("第2章第50行") ? 0 : 1;
		tapRow(list(p), pos);
		assertTrue(topLine(r), topLine(r).contains("第2章第50行"));
		int line = -1;
		// The page marks a bookmarked line as type 1 with its bookmark set; line keeps the first
		// such index in the current chapter.
		for (int i = 0; i < view(r).getChapter().lines.length && line < 0; i++)
			if (view(r).getChapter().lines[i].bookmark != null && view(r).getChapter().lines[i].type == 1) line = i;
		assertTrue("the bookmarked line is flagged", line >= 0);

		key(r, KeyEvent.KEYCODE_MENU);
		click(r.findViewById(R.id.panel_main_button_3));
		cell(r, 3);
		p = shown(r, BookmarkPanel.class);
		View item = list(p).getAdapter().getView(0, null, list(p));
		click(item.findViewById(R.id.item_bookmark_delete_icon));
		// Each delete asks for confirmation in a dialog before the row and its BookStore record
		// go.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok));
		assertEquals(1, list(p).getCount());
		assertEquals(1, store.queryBookMarks("BookMarks", book.getPath(), false).size());
		click(list(p).getAdapter().getView(0, null, list(p)).findViewById(R.id.item_bookmark_delete_icon));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok));
		assertEquals(0, store.queryBookMarks("BookMarks", book.getPath(), false).size());
		key(r, KeyEvent.KEYCODE_MENU);
		// The menu key does not close a panel that fills the screen.
		assertNotNull("menu is kept by a full panel", shown(r, BookmarkPanel.class));
		key(r, KeyEvent.KEYCODE_BACK);
		assertNull(shown(r, BookmarkPanel.class));
		// Closing the panel refreshes the page, which clears the flag on the line found above.
		assertEquals("the deleted bookmark's line flag is gone", 0, view(r).getChapter().lines[line].type);
	}

	/**
	 * Types the keyword into the toolbar's search box and presses search. It returns null when no
	 * FullSearchPanel appears, as with a keyword that is too short; otherwise it waits up to 20 s
	 * for the search to finish.
	 */
	static FullSearchPanel search(LocalBookReader r, String keyword) throws Exception {
		toolbar(r, 3);
		SearchBoxPanel box = shown(r, SearchBoxPanel.class);
		((EditText) box.findViewById(R.id.panel_search_inputbox)).setText(keyword);
		click(box.findViewById(R.id.panel_search_button));
		FullSearchPanel p = shown(r, FullSearchPanel.class);
		if (p != null) assertTrue(waitFor(p::isSearchFinished, 20000));
		return p;
	}

	@Test
	public void fullTextSearchPagesAndJumps() throws Exception {
		LocalBookReader r = open(txt("search.txt", 8, 189), -1);
		FullSearchPanel p = search(r, "第2章第1");
		ListView l = p.findViewById(R.id.fullsearch_list);
		assertEquals(50 + 1, l.getCount()); // 100 hits: a page and the "next page" footer
		assertEquals("第2章第1行，少年走过长长的山", row(l, 0, R.id.item_fullsearch_text));
		float percent = Float.parseFloat(row(l, 0, R.id.item_fullsearch_percent).replace("%", ""));
		// Chapter 2 starts one eighth of the way in, at 12.5 %.
		assertEquals(12.5, percent, 1);
		click(l.findViewById(R.id.fullsearch_footer_button));
		// The second page holds the last 50 hits and, with none left, no footer.
		assertEquals("the last page, no empty third", 50, l.getCount());

		EditText input = p.findViewById(R.id.fullsearch_input);
		assertTrue(input.isEnabled());
		input.setText("第7章第5");
		click(p.findViewById(R.id.fullsearch_button));
		assertTrue(waitFor(p::isSearchFinished, 20000));
		assertEquals(11, l.getCount());
		assertTrue(row(l, 0, R.id.item_fullsearch_text).startsWith("第7章第5行，"));
		tapRow(l, 0);
		assertNull(shown(r, FullSearchPanel.class));
		assertTrue(topLine(r), topLine(r).contains("第7章第5行"));

		// A keyword with no hits still opens the panel, empty, and shows a toast.
		p = search(r, "没有的词语");
		assertEquals("没有搜索到此关键词", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) p.findViewById(R.id.fullsearch_list)).getCount());
		key(r, KeyEvent.KEYCODE_BACK);
		// A one-character keyword is refused with a toast, and no results panel opens.
		assertNull(search(r, "山"));
		assertEquals("搜索关键词至少为两个字", ShadowToast.getTextOfLatestToast());
	}
}
