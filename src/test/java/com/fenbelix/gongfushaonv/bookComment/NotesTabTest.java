/*
 * Robolectric tests that drive the notes flow end to end. Notes helpers open a generated book in
 * the reader, add notes at chosen line positions and close it. The recent-books screen's comment
 * button then opens the tab listing books that have notes. From a book row the test goes into that
 * book's note list, where it edits, deletes and taps notes, checking both the visible lists and
 * the rows BookStore holds. Each screen is reached through the activity the previous click
 * started, so the steps must run in the order written.
 */
package com.fenbelix.gongfushaonv.bookComment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.book.BookInfo;
import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.db.BookStore;
import com.fenbelix.gongfushaonv.library.BookLibrary;
import com.fenbelix.gongfushaonv.panel.CommentsActivity;
import com.fenbelix.gongfushaonv.reader.CommentAddActivity;
import com.fenbelix.gongfushaonv.reader.LocalBookReader;
import com.fenbelix.gongfushaonv.reader.Notes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Vector;

/** The notes tab: one row per book with its note count; a book's notes: open the book at one, edit, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class NotesTabTest {

	@Before
	public void setUp() throws Exception {
		AppHost.install();
		// the notes database outlives a test method in this JVM: forget the last test's
		java.lang.reflect.Field store = BookStore.class.getDeclaredField("instance");
		store.setAccessible(true);
		// Passing null as the receiver works because instance is a static field, and setAccessible
		// lets the test write it whatever its access modifier.
		store.set(null, null);
	}

	/**
	 * Idles the main looper first so the ListView has laid out its children after a data change;
	 * getChildAt counts only laid-out children, so the row must be on screen, which holds for the
	 * two rows these tests create.
	 */
	private static String rowText(ListView list, int row, int id) {
		ShadowLooper.idleMainLooper();
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void notesTabListsBooksAndOpensTheirNotes() throws Exception {
		// Two 200-line books are made: two gets one note and one gets two, so each row's count
		// tells the books apart.
		File one = Notes.book("tab-one", 200), two = Notes.book("tab-two", 200);
		LocalBookReader r = Notes.open(two);
		Notes.note(r, Notes.lineY(r, 1), "第二本的书摘");
		Notes.close(r);
		r = Notes.open(one);
		Notes.note(r, Notes.lineY(r, 1), "第一条");
		// After scrolling 30, the line at row 2 is recorded so the reader's later jump to this
		// note can be checked against it.
		Notes.scroll(r, 30);
		String far = Notes.lineText(r, Notes.lineY(r, 2));
		Notes.note(r, Notes.lineY(r, 2), "第二条");
		Notes.close(r);

		Activity recent = AppHost.launch();
		recent.findViewById(R.id.CommentButton).performClick();
		LocalCommentActivity tab = Notes.started(recent, LocalCommentActivity.class);
		ListView books = tab.findViewById(R.id.comment_local_ListView);
		assertEquals(2, books.getCount());
		// The order of the book rows is not asserted, so the row for tab-one is found by name and
		// the other book sits at 1 - rowOne.
		int rowOne = rowText(books, 0, R.id.comment_bookname).equals("tab-one") ? 0 : 1;
		assertEquals("全书共有2个书摘", rowText(books, rowOne, R.id.comment_num));
		assertEquals("全书共有1个书摘", rowText(books, 1 - rowOne, R.id.comment_num));
		AppHost.screenshot(tab, "notes-tab");

		books.performItemClick(books.getChildAt(rowOne), rowOne, rowOne);
		CommentsActivity notes = Notes.started(tab, CommentsActivity.class);
		ListView list = notes.findViewById(R.id.comments_list);
		assertEquals("tab-one", ((TextView) notes.findViewById(R.id.comments_title)).getText().toString());
		assertEquals(2, list.getCount());
		AppHost.screenshot(notes, "notes-book");

		// edit the newest note
		list.getChildAt(0).findViewById(R.id.item_comment_edit).performClick();
		CommentAddActivity form = Notes.started(notes, CommentAddActivity.class);
		Notes.type(form, R.id.View_ComContent, "在列表里改过");
		form.findViewById(R.id.view_comment_add_ok).performClick();
		// Hands the form's result back to the note list before the stored rows are read.
		Notes.result(form, notes, 1);
		// Reads the BookComment rows stored for this book's path; index 0 must hold the edited
		// text, matching the list's row 0.
		Vector rows = BookStore.getInstance(notes).queryBookMarks("BookComment", one.getPath(), false);
		assertEquals("在列表里改过", ((BookMark) rows.get(0)).bookTitle);
		// The count stays at two, so the edit changes the note in place rather than adding one.
		assertEquals(2, list.getCount());

		// delete the older one: the list refreshes
		list.getChildAt(1).findViewById(R.id.item_comment_delete).performClick();
		// The delete only happens after confirm_ok in the dialog, and idling the looper lets the
		// list redraw.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, list.getCount());
		// countByUrl checks that the delete reached the store, not only the adapter.
		assertEquals(1, BookStore.getInstance(notes).countByUrl("BookComment", one.getPath()));

		// a tap opens the book at the note; the tab then shows the new count
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Tapping a note finishes the note list as it starts the reader.
		assertTrue(notes.isFinishing());
		LocalBookReader reader = Notes.started(notes, LocalBookReader.class);
		// The remaining note is the newer one, taken after the scroll, so the reader must open
		// with the recorded far line at the top.
		assertEquals(far, Notes.lineText(reader, Notes.lineY(reader, 0)));
		// Passing the note list's result back to the tab makes the row show the recount that
		// follows.
		Notes.result(notes, tab, 0);
		assertEquals("全书共有1个书摘", rowText(books, rowOne, R.id.comment_num));

		// a book without notes shows an empty list
		Intent none = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class).putExtra("bookurl", "/sdcard/none.txt");
		// The list is built directly from an intent for a path that never had notes, and it must
		// show zero rows.
		assertEquals(0, ((ListView) Robolectric.buildActivity(CommentsActivity.class, none).setup().get().findViewById(R.id.comments_list)).getCount());
	}

	@Test
	public void rowReusedForABookWithACoverDropsThePlaceholderTitle() throws Exception {
		// Only the second book is registered in BookLibrary with a cover; each book gets one note
		// so that both appear in the tab.
		File plain = Notes.book("tab-plain", 200), covered = Notes.book("tab-cover", 200);
		// the library keeps a cover for the second book, as a shop download leaves one
		BookInfo withCover = new BookInfo();
		withCover.filePath = covered.getPath();
		withCover.title = "tab-cover";
		withCover.cover = Bitmap.createBitmap(60, 80, Bitmap.Config.RGB_565);
		new BookLibrary(RuntimeEnvironment.getApplication()).addBook(withCover, RuntimeEnvironment.getApplication());
		for (File f : new File[] { plain, covered }) {
			LocalBookReader r = Notes.open(f);
			Notes.note(r, Notes.lineY(r, 1), "书摘");
			Notes.close(r);
		}

		Activity recent = AppHost.launch();
		recent.findViewById(R.id.CommentButton).performClick();
		ListView books = Notes.started(recent, LocalCommentActivity.class).findViewById(R.id.comment_local_ListView);
		int plainRow = rowText(books, 0, R.id.comment_bookname).equals("tab-plain") ? 0 : 1;
		// With a null convertView, getView inflates a fresh row, and the plain book, which has no
		// cover, shows its title text in comment_coverText.
		View row = books.getAdapter().getView(plainRow, null, books);
		assertEquals(View.VISIBLE, row.findViewById(R.id.comment_coverText).getVisibility());
		// scrolling hands the same row view to the book with a cover
		row = books.getAdapter().getView(1 - plainRow, row, books);
		// INVISIBLE on the recycled row shows that the adapter resets the title overlay for each
		// book instead of keeping the previous book's state.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.comment_coverText).getVisibility());
	}
}
