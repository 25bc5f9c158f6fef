/*
 * Drives the library's Recent screen through each row's menu to check deleting and sharing a book.
 * books() seeds two books that are being read, each with one row in each of three store tables. It
 * then launches the app and keeps the Recent list in a field that menu() and the assertions read.
 * The delete test checks that the library entry and all stored rows always go, but the file goes
 * only when the dialog's file box is ticked. The share test checks the chooser intent that wraps a
 * send intent for the file.
 */
package com.fenbelix.gongfushaonv.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.book.BookInfo;
import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.db.BookStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class DeleteShareBookTest {

	/**
	 * The three tables whose rows are keyed by book path; rows() sums over exactly these, so a
	 * seeded book counts 3 and a deleted one 0.
	 */
	private static final String[] TABLES = { "BookComment", "BookMarks", "BookChapter" };
	/**
	 * Set only by books(), so a test must call books() before menu() or any row lookup.
	 */
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// Runs before each test so every test starts from a newly installed host.
		AppHost.install();
	}

	/** Two books being read (first on Recent), each with a note, a bookmark and a catalogue row. */
	private File[] books(String dir) throws Exception {
		BookLibrary lib = new BookLibrary(RuntimeEnvironment.getApplication());
		File[] files = { Books.txt(dir + "/去书.txt", 10), Books.txt(dir + "/留书.txt", 10) };
		for (int i = 0; i < 2; i++) {
			BookInfo b = new BookInfo();
			b.filePath = files[i].getPath();
			// The title is the first two characters of the file name (去书, 留书), which is the text
			// menu() and the row lookups search for.
			b.title = files[i].getName().substring(0, 2);
			b.author = "作者";
			b.status = 1;
			// 去书 gets now + 60000 ms and 留书 now + 120000 ms, so both read times lie in the future
			// and differ by a minute.
			b.lastReadTime = System.currentTimeMillis() + 60000 * (i + 1);
			lib.addBook(b, RuntimeEnvironment.getApplication());
			// One bookmark row per table, all under the same path, giving the count of 3 that the
			// delete test starts from.
			for (String table : TABLES)
				BookStore.getInstance(RuntimeEnvironment.getApplication()).insertBookMark(new BookMark(0, 0, "一行", "0%", b.filePath), table);
		}
		// The app is launched only after seeding, so the Recent list is built from the books just
		// added.
		list = AppHost.launch().findViewById(R.id.lib_rct_list);
		return files;
	}

	private static int rows(File book) {
		int n = 0;
		for (String table : TABLES)
			n += BookStore.getInstance(RuntimeEnvironment.getApplication()).countByUrl(table, book.getPath());
		return n;
	}

	/** Opens the row's menu and clicks one of its buttons. */
	private void menu(String title, int button) {
		// The row is found by its title text each time, for the click that opens the menu and
		// again for the button inside it.
		Books.row(list, R.id.detitem_title, title).findViewById(R.id.detitem_morebutton).performClick();
		Books.row(list, R.id.detitem_title, title).findViewById(button).performClick();
	}

	@Test
	public void deleteWithAndWithoutFile() throws Exception {
		File[] files = books("/sdcard/lib_delete");
		menu("去书", R.id.detitem_delbutton);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Ticking this box is what makes the delete also remove the file on disk.
		dialog.findViewById(R.id.lib_det_delfile).performClick();
		dialog.findViewById(R.id.lib_det_delFile_yesButton).performClick();
		assertEquals("《去书》已删除", ShadowToast.getTextOfLatestToast());
		assertFalse(files[0].exists());
		// All three rows of the deleted book are gone, while the other book still has its three.
		assertEquals(0, rows(files[0]));
		assertEquals(3, rows(files[1]));
		assertNull(new BookLibrary(RuntimeEnvironment.getApplication()).findBook(files[0].getPath()));
		// The row has left the list that is already shown, without relaunching the screen.
		assertNull(Books.row(list, R.id.detitem_title, "去书"));

		// without the box the file stays
		menu("留书", R.id.detitem_delbutton);
		// Confirming without touching the box still removes the entry and rows, as the next lines
		// check.
		ShadowDialog.getLatestDialog().findViewById(R.id.lib_det_delFile_yesButton).performClick();
		assertTrue(files[1].exists());
		assertEquals(0, rows(files[1]));
		assertNull(new BookLibrary(RuntimeEnvironment.getApplication()).findBook(files[1].getPath()));
	}

	@Test
	public void share() throws Exception {
		File[] files = books("/sdcard/lib_share");
		menu("留书", R.id.detitem_sharebutton);
		// The share is started from the Recent activity, which is the list's context.
		Intent chooser = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The stream is the file Uri of the book's path, and the text names the title inside book
		// brackets.
		assertEquals(Uri.fromFile(files[1]), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("《留书》"));
	}
}
