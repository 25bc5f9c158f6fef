/*
 * Checks that a book's reading state survives JSON, Bundle and BookInfo round trips and storage in
 * the library, and that the Recent list shows the ten newest books being read. state() joins every
 * field into one string, so one equality covers all of them. Each library lookup uses a new
 * BookLibrary, so the state has to come back from storage rather than from the instance that saved
 * it.
 */
package com.fenbelix.gongfushaonv.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.book.BookInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h2000dp")
public class LibraryRulesTest {

	/**
	 * Application context shared by every library and activity call in this class.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppHost.install();
	}

	/**
	 * Fields are joined with commas; a null field appears as "null", so null and empty stay
	 * distinct.
	 */
	private static String state(BookEntry e) {
		return e.filePath + "," + e.title + "," + e.author + "," + e.coverPath + "," + e.status + "," + e.lastReadTime + ","
				+ e.progress + "," + e.position + "," + e.startIndex + "," + e.startOffset;
	}

	@Test
	public void readingStateSurvivesEveryForm() throws Exception {
		File book = Books.txt("/sdcard/lib_rules/Mixed Case.txt", 10);
		BookEntry e = new BookEntry();
		e.filePath = book.getPath();
		e.title = "标题";
		e.author = "作者";
		e.coverPath = "";
		e.status = 2;
		// This is above the int range, so any step that narrowed the time to an int would break
		// the equality.
		e.lastReadTime = 1234567890123L;
		e.progress = 99500;
		e.position = 40960;
		e.startIndex = 7;
		e.startOffset = 321;
		String expected = state(e);
		assertEquals(expected, state(new BookEntry(e.toJson().toString())));
		assertEquals(expected, state(new BookEntry(e.toBundle())));
		// The cast selects the BookInfo constructor over the other overloads.
		assertEquals(expected, state(new BookEntry((BookInfo) e)));

		// the library keeps it under any case of the path, with the real path for the file
		BookLibrary lib = new BookLibrary(ctx);
		// addFile creates the entry first; replaceBook then overwrites it with the full state.
		assertTrue(lib.addFile(book.getPath(), ctx));
		assertTrue(lib.replaceBook(new BookEntry(e.toBundle()), ctx));
		assertEquals(expected, state(new BookLibrary(ctx).findBook(book.getPath())));
		// The upper-cased path finds the same entry, while the stored filePath keeps its original
		// case.
		assertEquals(expected, state(new BookLibrary(ctx).findBook(book.getPath().toUpperCase())));
		lib.removeBook(book.getPath(), ctx);
		assertNull(new BookLibrary(ctx).findBook(book.getPath()));
	}

	@Test
	public void recentShowsTenNewestBeingRead() throws Exception {
		BookLibrary lib = new BookLibrary(ctx);
		// Read times start 100 s in the future and rise by 1 s per book, so r13 is the newest.
		long now = System.currentTimeMillis() + 100000;
		for (int i = 0; i < 14; i++) {
			BookInfo b = new BookInfo();
			b.filePath = "/sdcard/lib_rules/r" + i + ".txt";
			b.title = "R" + (char) ('a' + i);
			// r12 is unread and r13 has status 2; r0 to r11 have status 1.
			b.status = i == 12 ? 0 : i == 13 ? 2 : 1;
			b.lastReadTime = now + 1000 * i;
			lib.addBook(b, ctx);
		}
		Activity recent = Robolectric.buildActivity(RecentActivity.class).setup().get();
		ListView list = recent.findViewById(R.id.lib_rct_list);
		assertEquals(10, list.getCount());
		// Twelve books are being read; newest first that is Rl (i = 11) down to Rc (i = 2), and Ra
		// and Rb fall past the limit of ten.
		assertEquals("Rl|Rk|Rj|Ri|Rh|Rg|Rf|Re|Rd|Rc|", Books.texts(list, R.id.detitem_title));
	}
}
