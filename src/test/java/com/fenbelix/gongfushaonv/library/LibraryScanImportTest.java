/*
 * Walks from Recent through the detail screen into the folder browser and checks scanning,
 * importing, searching, ticking a whole folder, and a key sequence that clears the library. setUp
 * lays out two folders and a file directly under /sdcard. The folders also hold a hidden file, a
 * .doc and a three-byte .umd that cannot be read. The test moves between views by clicking rows
 * found by their name text and uses the import button. Before each next step it waits for the
 * toast that the background import task shows. The test sets lib and list, and the helpers read
 * them.
 */
package com.fenbelix.gongfushaonv.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class LibraryScanImportTest {

	private LibraryActivity lib;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		AppHost.install();
		// Clearing first means the folder counts come only from the files made here.
		Books.clear(new File("/sdcard/lib_scan_a"));
		Books.clear(new File("/sdcard/lib_scan_b"));
		Books.txt("/sdcard/lib_scan_a/一号.txt", 20);
		Books.txt("/sdcard/lib_scan_a/二号.txt", 20);
		// A dot file and a .doc are not counted as books, so lib_scan_a reports 2.
		Books.txt("/sdcard/lib_scan_a/.隐藏.txt", 20);
		Books.txt("/sdcard/lib_scan_a/说明.doc", 20);
		Books.txt("/sdcard/lib_scan_b/三号.txt", 20);
		// Three bytes that cannot be read as a book: the scan lists it, but the import counts it
		// as failed.
		Files.write(new File("/sdcard/lib_scan_b/坏书.umd").toPath(), new byte[] { 1, 2, 3 });
		// This file sits directly under /sdcard, outside both folders, so ticking a folder never
		// imports it.
		Books.txt("/sdcard/lib_scan_root.txt", 20);
	}

	private View row(String name) {
		View row = Books.row(list, R.id.libitem_name, name);
		// The row name is the failure message, so a missing row says which one.
		assertNotNull(name, row);
		return row;
	}

	/** The row's check box (LibraryAdapter gives it the row position as its id). */
	private static CheckBox box(View row) {
		// Depth-first search that returns the first CheckBox found, which may be the row itself.
		if (row instanceof CheckBox)
			return (CheckBox) row;
		if (row instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
				CheckBox b = box(((ViewGroup) row).getChildAt(i));
				if (b != null)
					return b;
			}
		return null;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Clicks import and returns the toast once the import task is done. */
	private String importChecked() throws Exception {
		// Resetting makes the latest toast null until the import reports, so the wait cannot pick
		// up an older toast.
		ShadowToast.reset();
		lib.findViewById(R.id.library_import).performClick();
		Books.await(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void scanBrowseImportSearchAndClear() throws Exception {
		Activity recent = AppHost.launch();
		recent.findViewById(R.id.lib_rct_handler_bt).performClick();
		Activity detail = AppHost.startedBy(recent, 0);
		detail.findViewById(R.id.lib_detail_library).performClick();
		lib = (LibraryActivity) AppHost.startedBy(detail, 0);
		list = lib.findViewById(R.id.library_listview);

		// the first visit scans the storage: folders with their book counts, also /sdcard itself
		Books.await(() -> lib.progressDialog == null && !lib.folders.isEmpty());
		assertEquals("2本电子书", text(row("lib_scan_a"), R.id.libitem_size));
		assertEquals("已导入0本", text(row("lib_scan_a"), R.id.libitem_impcnt));
		assertTrue(text(row("sdcard"), R.id.libitem_size).matches("[1-9][0-9]*本电子书"));
		assertEquals("已导入3本", text(row("byread"), R.id.libitem_impcnt));

		// open a folder, check one book, import it
		row("lib_scan_a").performClick();
		String files = Books.texts(list, R.id.libitem_name);
		// Length 12 is "返回上一层|" (6) plus "一号|" (3) plus "二号|" (3), so only the two books are
		// listed and the hidden file and the .doc are left out.
		assertTrue(files, files.length() == 12 && files.startsWith("返回上一层|") && files.contains("一号|") && files.contains("二号|"));
		box(row("一号")).performClick();
		assertEquals("成功导入1本", importChecked());
		// An imported row hides its check box and shows 已导入 in its place.
		assertEquals(View.GONE, box(row("一号")).getVisibility());
		assertEquals("已导入", text(row("一号"), R.id.libitem_done));

		// search by file name keeps the back row first
		((EditText) lib.findViewById(R.id.library_search_edit)).setText("二");
		lib.findViewById(R.id.library_search_btn).performClick();
		// The search matches file names, and the back row stays first.
		assertEquals("返回上一层|二号|", Books.texts(list, R.id.libitem_name));

		// select all, import the rest of the folder
		lib.findViewById(R.id.library_selectAll).performClick();
		// Select all acts on the filtered list; 一号 is already imported, so the import reports only
		// 1.
		assertTrue(box(row("二号")).isChecked());
		assertEquals("成功导入1本", importChecked());
		row("返回上一层").performClick();
		assertEquals("已导入2本", text(row("lib_scan_a"), R.id.libitem_impcnt));

		// check a whole folder: its books are imported, the unreadable one counted as failed
		box(row("lib_scan_b")).performClick();
		// One success (三号) and one failure (坏书) from ticking the folder row.
		assertEquals("成功导入1本，失败1本", importChecked());
		BookLibrary saved = new BookLibrary(lib);
		// A newly imported book has status 0.
		assertEquals(0, saved.findBook("/sdcard/lib_scan_b/三号.txt").status);
		assertTrue(saved.isUnreadable("/sdcard/lib_scan_b/坏书.umd"));
		assertFalse(saved.containsBook("/sdcard/lib_scan_root.txt"));
		AppHost.screenshot(lib, "lib_folders");

		// the folder's files: the unreadable book cannot be imported; once the folder is gone, only the back row
		row("lib_scan_b").performClick();
		assertEquals("无法导入", text(row("坏书"), R.id.libitem_done));
		assertEquals("已导入", text(row("三号"), R.id.libitem_done));
		row("返回上一层").performClick();
		// The folder is deleted while its row is still listed; opening it then lists only the back
		// row.
		Books.clear(new File("/sdcard/lib_scan_b"));
		row("lib_scan_b").performClick();
		assertEquals("返回上一层|", Books.texts(list, R.id.libitem_name));

		// keys 8, 9, 6, 4 clear the library
		for (int key : new int[] { KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_4 })
			lib.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		assertEquals("Ooooops, 2012 :P", ShadowToast.getTextOfLatestToast());
		// A new BookLibrary reads the stored list, which is now empty.
		assertTrue(new BookLibrary(lib).books.isEmpty());
	}
}
