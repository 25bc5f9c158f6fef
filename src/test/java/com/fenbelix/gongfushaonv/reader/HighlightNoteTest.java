/*
 * Takes a note from selected text in LocalBookReader through CommentAddActivity and checks the
 * stored BookMark and the highlighted line. Notes opens the book, comments on a point on screen,
 * catches the started form and passes its result back to the reader. BookStore's "BookComment"
 * rows confirm the save. The first test reopens the note from its icon to edit it. The second test
 * checks that a note on the last screen of a block lands on the same line when that text is read
 * again at the start of the next block.
 */
package com.fenbelix.gongfushaonv.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.db.BookStore;
import com.fenbelix.gongfushaonv.umd.ReadState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Vector;

/** Select text, choose comment, save: a highlight with its note; its icon reopens the note to edit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class HighlightNoteTest {

	@Before
	public void setUp() throws Exception {
		AppHost.install();
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/** Taps the note icon beside line i of the current block. */
	private static void tapIcon(PageView v, int i) {
		Notes.tap(v, v.pageLayout.scrollBounds.left + 4,
				v.pageLayout.pageBounds.top + i * v.pageLayout.lineHeight - v.pageLayout.scrollOffset + v.pageLayout.lineHeight / 2);
	}

	@Test
	public void commentSavesHighlightAndIconReopensIt() throws Exception {
		File book = Notes.book("highlight-note", 200);
		LocalBookReader r = Notes.open(book);
		PageView v = r.bookView;
		// The line under y = 150 on screen is the one the comment will cover.
		int line = v.pageLayout.lineAt(150);
		ReadState picked = v.pageContent.curPage.lines[line];
		String lineText = new String(v.pageContent.curPage.chars, picked.start, picked.length);

		Notes.commentOn(r, 150);
		CommentAddActivity form = Notes.started(r, CommentAddActivity.class);
		assertEquals(lineText, text(form, R.id.View_Content));
		// The book name field starts out as the file name.
		assertEquals("highlight-note", text(form, R.id.View_Name));
		// the book name is required
		Notes.type(form, R.id.View_Name, "");
		form.findViewById(R.id.view_comment_add_ok).performClick();
		// The form stays open and shows a toast while the name is empty.
		assertFalse(form.isFinishing());
		assertEquals("书名不能为空", ShadowToast.getTextOfLatestToast());
		Notes.type(form, R.id.View_Name, "高亮之书");
		Notes.type(form, R.id.View_Author, "暂无");
		Notes.type(form, R.id.View_ComContent, "好句子");
		form.findViewById(R.id.view_comment_add_ok).performClick();
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(form).getResultCode());
		Notes.result(form, r, 1);

		Vector rows = BookStore.getInstance(r).queryBookMarks("BookComment", book.getPath(), false);
		assertEquals(1, rows.size());
		BookMark saved = (BookMark) rows.get(0);
		// The stored row keeps the line text in text, the book name in note, and the comment in
		// bookTitle.
		assertEquals(lineText, saved.text);
		assertEquals("高亮之书", saved.note);
		assertEquals("", saved.label);
		assertEquals("好句子", saved.bookTitle);
		// the line shows the highlight and, in its middle, the note icon
		assertEquals(saved.id, v.pageContent.curPage.lines[line].highlight.id);
		// markCenter puts the note icon in the line's middle, where tapIcon aims.
		assertTrue(v.pageContent.curPage.lines[line].markCenter);
		AppHost.screenshot(r, "notes-highlight");

		tapIcon(v, line);
		form = Notes.started(r, CommentAddActivity.class);
		assertEquals("好句子", text(form, R.id.View_ComContent));
		Notes.type(form, R.id.View_ComContent, "改过的点评");
		form.findViewById(R.id.view_comment_add_ok).performClick();
		Notes.result(form, r, 1);
		rows = BookStore.getInstance(r).queryBookMarks("BookComment", book.getPath(), false);
		// Still one row: editing through the icon updates the note in place.
		assertEquals(1, rows.size());
		assertEquals("改过的点评", ((BookMark) rows.get(0)).bookTitle);

		// the icon now opens the edited note
		tapIcon(v, line);
		form = Notes.started(r, CommentAddActivity.class);
		assertEquals("改过的点评", text(form, R.id.View_ComContent));
	}

	/** A note on the last screen of a block is read again at the head of the next block: it must cover the same line there. */
	@Test
	public void highlightKeepsItsPlaceAcrossABlockEdge() throws Exception {
		LocalBookReader r = Notes.open(Notes.book("block-edge", 1200));
		PageView v = r.bookView;
		int n = v.pageContent.curPage.lines.length, shown = v.pageLayout.visibleLines;
		// Scrolling the whole block minus one screen, plus one line, reaches its last screen while
		// the first block, startPos 0, is still loaded.
		Notes.scroll(r, n - shown + 1);
		assertEquals(0, v.pageContent.curPage.startPos);
		float y = Notes.lineY(r, 3);
		String line = Notes.lineText(r, y);
		Notes.note(r, y, "块尾的书摘");
		// Scrolls on until a later block becomes current; that block's start repeats the noted
		// text.
		while (v.pageContent.curPage.startPos == 0)
			Notes.scroll(r, 1);
		// the notes panel's back icon lays the new block out again, now with the note
		r.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MENU));
		ShadowLooper.idleMainLooper();
		r.findViewById(R.id.panel_main_button_3).performClick();
		ShadowLooper.idleMainLooper();
		android.widget.GridView grid = r.findViewById(R.id.panel_main_grid);
		// Opens the notes panel through the menu key, panel button 3 and grid item 1, then uses
		// content_back; the looper runs between steps so each view exists before it is clicked.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ShadowLooper.idleMainLooper();
		r.findViewById(R.id.content_back).performClick();
		ShadowLooper.idleMainLooper();

		StringBuilder marked = new StringBuilder();
		for (ReadState s : v.pageContent.curPage.lines)
			if (s.highlight != null)
				marked.append(new String(v.pageContent.curPage.chars, s.start, s.length)).append('|');
		// Exactly one highlighted line, and it is the noted one, so the note was not placed at an
		// offset shifted by the new block's start.
		assertEquals(line + "|", marked.toString());
	}
}
