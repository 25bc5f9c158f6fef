/*
 * Checks the library detail screen's filters: three check boxes that filter by reading state in
 * one mode and by format in the other, plus a search box. Five books are added with one-character
 * titles and distinct statuses, progress values, extensions and read times. The detail screen is
 * then opened from the Recent handler, and after each click the shown order of the titles is
 * compared. shown() drops every other character, so books from other data cannot change the
 * result.
 */
package com.fenbelix.gongfushaonv.library;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.book.BookInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h1400dp")
public class DetailFiltersTest {

	/**
	 * Set in the test before shown() and click() read it.
	 */
	private Activity detail;

	@Before
	public void setUp() throws Exception {
		AppHost.install();
	}

	/**
	 * Builds a book under /sdcard/lib_filters whose title is the first character of the name, so
	 * 甲.brm becomes 甲.
	 */
	private static void add(BookLibrary lib, Activity ctx, String name, String author, int status, int progress, long time) {
		BookInfo b = new BookInfo();
		b.filePath = "/sdcard/lib_filters/" + name;
		b.title = name.substring(0, 1);
		b.author = author;
		b.status = status;
		b.progress = progress;
		b.lastReadTime = time;
		lib.addBook(b, ctx);
	}

	/** Titles of this test's books in list order. */
	private String shown() {
		// Keeping only the five title characters turns a row text such as "甲|丁|乙|" into "甲丁乙".
		return Books.texts((ListView) detail.findViewById(R.id.lib_detail_list), R.id.detitem_title).replaceAll("[^甲乙丙丁戊]", "");
	}

	private void click(int id) {
		detail.findViewById(id).performClick();
	}

	@Test
	public void filterByStateFormatAndSearch() throws Exception {
		Activity recent = AppHost.launch();
		BookLibrary lib = new BookLibrary(recent);
		// 甲 brm reading (time 3000), 乙 umd unread (0), 丙 txt status 2 with full progress (2000), 丁
		// upper-case TXT status 1 at 99500 (1000), 戊 txt status 3 (4000); 戊 never appears in any
		// list checked below.
		add(lib, recent, "甲.brm", "张三", 1, 50000, 3000);
		add(lib, recent, "乙.umd", "李四", 0, 0, 0);
		add(lib, recent, "丙.txt", "王五", 2, 100000, 2000);
		add(lib, recent, "丁.TXT", "赵六", 1, 99500, 1000);
		add(lib, recent, "戊.txt", "钱七", 3, 0, 4000);
		recent.findViewById(R.id.lib_rct_handler_bt).performClick();
		detail = AppHost.startedBy(recent, 0);

		// reading state (the Recent handler opens it): reading and unread shown, finished hidden
		assertEquals("正在读", ((CheckBox) detail.findViewById(R.id.lib_detail_brm_reading)).getText().toString());
		// Newest first among the shown books: 甲 (3000), then 丁 (1000), then 乙 (0).
		assertEquals("甲丁乙", shown());
		click(R.id.lib_detail_category);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.lib_detail_choices).getVisibility());
		click(R.id.lib_detail_umd_unread);
		assertEquals("甲丁", shown());
		click(R.id.lib_detail_brm_reading);
		assertEquals("丁", shown()); // progress >= 99000 is not "reading"
		click(R.id.lib_detail_txt_read);
		// Checking the read box adds 丙 (status 2), which sorts before 丁 because 2000 > 1000.
		assertEquals("丙丁", shown());

		// the formats button switches the mode: relabelled boxes, all checked
		click(R.id.lib_detail_formats);
		assertEquals("BRM", ((CheckBox) detail.findViewById(R.id.lib_detail_brm_reading)).getText().toString());
		// In format mode every book but 戊 is shown, ordered 甲, 丙, 丁, 乙 by read time.
		assertEquals("甲丙丁乙", shown());
		click(R.id.lib_detail_txt_read);
		// Unchecking the txt box drops both 丙 and 丁, so the upper-case .TXT extension counts as
		// txt.
		assertEquals("甲乙", shown());
		click(R.id.lib_detail_brm_reading);
		assertEquals("乙", shown());
		click(R.id.lib_detail_category);
		assertEquals("未读过", ((CheckBox) detail.findViewById(R.id.lib_detail_umd_unread)).getText().toString());
		// Going back to category mode restores the first state filter, not the choices made before
		// the switch.
		assertEquals("甲丁乙", shown());

		// search by title or by author within the mode's list
		EditText search = detail.findViewById(R.id.lib_detail_search_edit);
		search.setText("乙");
		click(R.id.lib_detail_search_btn);
		assertEquals("乙", shown());
		search.setText("赵六");
		click(R.id.lib_detail_search_btn);
		// The author of 丁 finds it, so search matches authors as well as titles.
		assertEquals("丁", shown());
		AppHost.screenshot(detail, "lib_detail_search");
	}
}
