/*
 * Drives the reader's notes panel as a user would and checks both the list rows and the stored
 * "BookComment" rows after each action. Each test builds a book, adds notes with the Notes
 * helpers, then opens the panel through the menu, the third tab and the second grid cell. From
 * there a row's edit button opens CommentAddActivity, its delete button asks for confirmation, and
 * a tap on the row closes the panel and scrolls the reader to that note. Main-looper idling after
 * each click lets posted UI work land before the next lookup or assertion.
 */
package com.fenbelix.gongfushaonv.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.db.BookStore;
import com.fenbelix.gongfushaonv.reader.CommentAddActivity;
import com.fenbelix.gongfushaonv.reader.LocalBookReader;
import com.fenbelix.gongfushaonv.reader.Notes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Vector;

/** The notes list in the reader (menu, tab 3, cell 1): jump to a note, edit it, delete it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class ReaderNotesPanelTest {

	@Before
	public void setUp() throws Exception {
		AppHost.install();
	}

	/**
	 * Opens the panel in three steps: the menu key, the third tab button, then the grid cell at
	 * position 1. The main looper is idled after each step because the next view lookup needs the
	 * previous step's layout; without the idle the button, grid or list may not exist yet.
	 */
	private static ListView openNotesPanel(LocalBookReader r) {
		r.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		ShadowLooper.idleMainLooper();
		r.findViewById(R.id.panel_main_button_3).performClick();
		ShadowLooper.idleMainLooper();
		GridView grid = r.findViewById(R.id.panel_main_grid);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ShadowLooper.idleMainLooper();
		return r.findViewById(R.id.content_listview);
	}

	/**
	 * Reads the stored notes for this book straight from BookStore, so the assertions can check
	 * storage apart from what the panel shows.
	 */
	private static Vector rows(LocalBookReader r, File book) {
		return BookStore.getInstance(r).queryBookMarks("BookComment", book.getPath(), false);
	}

	@Test
	public void notesPanelJumpsEditsAndDeletes() throws Exception {
		File book = Notes.book("panel-notes", 300);
		LocalBookReader r = Notes.open(book);
		// One note sits near the top, and a second sits 60 lines further down with its line text
		// recorded. Scrolling back up puts the far note off screen, so the later jump to it can be
		// seen.
		Notes.note(r, Notes.lineY(r, 2), "前面的书摘");
		Notes.scroll(r, 60);
		float y = Notes.lineY(r, 3);
		String farLine = Notes.lineText(r, y);
		Notes.note(r, y, "后面的书摘");
		Notes.scroll(r, -60);

		ListView list = openNotesPanel(r);
		ShadowLooper.idleMainLooper();
		assertEquals(2, list.getCount());
		View first = list.getChildAt(0); // newest first
		// The row may cut the text with "...", so that is stripped before comparing it with the
		// trimmed line text.
		assertEquals(farLine.trim(), ((TextView) first.findViewById(R.id.item_comment_text)).getText().toString().replace("...", ""));
		AppHost.screenshot(r, "notes-panel");

		// edit the newer note from its row
		first.findViewById(R.id.item_comment_edit).performClick();
		CommentAddActivity form = Notes.started(r, CommentAddActivity.class);
		assertEquals("后面的书摘", ((TextView) form.findViewById(R.id.View_ComContent)).getText().toString());
		Notes.type(form, R.id.View_ComContent, "在面板里改过");
		form.findViewById(R.id.view_comment_add_ok).performClick();
		Notes.result(form, r, 1);
		// The edited note is row 0 of the store too, and its text is kept in bookTitle.
		assertEquals("在面板里改过", ((BookMark) rows(r, book).get(0)).bookTitle);

		// delete the older note after the confirmation
		list.getChildAt(1).findViewById(R.id.item_comment_delete).performClick();
		// Delete only acts once the confirmation dialog's OK is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
		ShadowLooper.idleMainLooper();
		// Both the panel and the store must drop to one row, and the survivor must be the edited
		// note.
		assertEquals(1, list.getCount());
		assertEquals(1, rows(r, book).size());
		assertEquals("在面板里改过", ((BookMark) rows(r, book).get(0)).bookTitle);

		// a tap on the row closes the panel and shows the note's line at the top
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowLooper.idleMainLooper();
		// Mode 0 follows the panel closing, and the tapped note's line becomes the top line.
		assertEquals(0, Notes.page(r).mode);
		assertEquals(farLine, Notes.lineText(r, Notes.lineY(r, 0)));
	}

	/** An edit made in the panel shows there at once; a second edit and the delete act on the edited note. */
	@Test
	public void editedNoteIsEditedAgainAndDeletedFromThePanel() throws Exception {
		File book = Notes.book("panel-edit-twice", 300);
		LocalBookReader r = Notes.open(book);
		Notes.note(r, Notes.lineY(r, 2), "第一次");
		ListView list = openNotesPanel(r);
		// Each pair is the text the form must show, then the new text. The second round proves the
		// first edit reached the panel row it reopens.
		for (String[] edit : new String[][] {{"第一次", "第二次"}, {"第二次", "第三次"}}) {
			list.getChildAt(0).findViewById(R.id.item_comment_edit).performClick();
			CommentAddActivity form = Notes.started(r, CommentAddActivity.class);
			assertEquals(edit[0], ((TextView) form.findViewById(R.id.View_ComContent)).getText().toString());
			Notes.type(form, R.id.View_ComContent, edit[1]);
			form.findViewById(R.id.view_comment_add_ok).performClick();
			Notes.result(form, r, 1);
			ShadowLooper.idleMainLooper();
		}
		list.getChildAt(0).findViewById(R.id.item_comment_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, list.getCount());
		assertEquals(0, rows(r, book).size());
		r.findViewById(R.id.content_back).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(Notes.highlightAt(r, Notes.lineY(r, 2)));
	}
}
