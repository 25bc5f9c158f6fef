/*
 * Drives CommentAddActivity's tag screen under Robolectric, from opening it over a half-typed
 * comment to saving the result. Tags are added through a dialog, moved from the library list to
 * the current list (at most five), deleted from either list, and checked in the "comtags"
 * preferences as JSON arrays. The test then goes back to the comment form and presses OK. The
 * BookMark result carries the tags and the comment, and moveCurrentTagsToTotal merges the current
 * tags into the library.
 */
package com.fenbelix.gongfushaonv.reader;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.book.BookMark;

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
import org.robolectric.shadows.ShadowToast;

/** Tags of a note: the tag screen's two lists, adding, moving (at most 5 current), deleting, the "comtags" prefs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class CommentTagsTest {

	@Before
	public void setUp() throws Exception {
		AppHost.install();
	}

	/**
	 * A down and an up at (1, 1), delivered without a click call, so the view's touch handling
	 * runs.
	 */
	private static void press(View v) {
		Notes.touch(v, MotionEvent.ACTION_DOWN, 1, 1);
		Notes.touch(v, MotionEvent.ACTION_UP, 1, 1);
	}

	private static String tags(CommentAddActivity a, int listId) {
		ListView list = a.findViewById(listId);
		StringBuilder sb = new StringBuilder();
		// Each adapter item and a ';' after it, which gives "" for an empty list.
		for (int i = 0; i < list.getCount(); i++)
			sb.append(list.getAdapter().getItem(i)).append(';');
		return sb.toString();
	}

	/** Presses a button (view_com_taglist_but or _delbut) in the row of the list that shows the tag. */
	private static void pressInRow(CommentAddActivity a, int listId, String tag, int buttonId) {
		ListView list = a.findViewById(listId);
		for (int i = 0; i < list.getCount(); i++)
			if (tag.equals(list.getAdapter().getItem(i)))
				list.setSelection(i);
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (tag.equals(((TextView) row.findViewById(R.id.view_comtagslist_texts)).getText().toString())) {
				// the row's buttons carry the row position as their id, so look them up by order
				press(((android.view.ViewGroup) row).getChildAt(buttonId == R.id.view_com_taglist_but ? 1 : 2));
				return;
			}
		}
		// Reached only when no laid-out row shows the tag.
		throw new AssertionError("no row " + tag);
	}

	private static void addTag(CommentAddActivity a, String tag) {
		press(a.findViewById(R.id.comment_tags_list_add_but));
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.comment_tags_add_dia_text)).setText(tag);
		press(d.findViewById(R.id.comment_tags_add_dia_but));
	}

	@Test
	public void tagScreenKeepsTagsAndTheTypedComment() throws Exception {
		BookMark mark = new BookMark();
		mark.text = "摘下的一句话";
		mark.note = "标签之书";
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CommentAddActivity.class).putExtra("biData", mark).putExtra("bacType", 1);
		CommentAddActivity a = Robolectric.buildActivity(CommentAddActivity.class, Notes.parcelled(in)).setup().get();
		Notes.type(a, R.id.View_ComContent, "写了一半的点评");

		// The comment typed above must survive the trip to the tag screen and back.
		a.findViewById(R.id.view_comment_editbut).performClick();
		assertEquals("", tags(a, R.id.com_tags_current_list));
		assertEquals("小说;名言;感悟;幽默;经典;", tags(a, R.id.com_tags_totl_list));
		addTag(a, "新标签");
		// A name already in the library does not become current: it moves to the front of the
		// library and a toast says so.
		addTag(a, "经典"); // already in the library: moved to its front instead
		assertEquals("标签库中已存在,已放置到列表第一个", ShadowToast.getTextOfLatestToast());
		// A new tag goes into the current list straight away.
		assertEquals("新标签;", tags(a, R.id.com_tags_current_list));
		assertEquals("经典;小说;名言;感悟;幽默;", tags(a, R.id.com_tags_totl_list));
		AppHost.screenshot(a, "notes-tags");

		// library -> current, at most 5
		for (String t : new String[] { "小说", "名言", "感悟", "幽默" })
			pressInRow(a, R.id.com_tags_totl_list, t, R.id.view_com_taglist_but);
		// Each moved tag goes to the front of the current list, so after four moves there are
		// five; the fifth move is refused with a toast.
		pressInRow(a, R.id.com_tags_totl_list, "经典", R.id.view_com_taglist_but);
		assertEquals("只能添加5个标签", ShadowToast.getTextOfLatestToast());
		assertEquals("幽默;感悟;名言;小说;新标签;", tags(a, R.id.com_tags_current_list));
		// With five current tags, the add button opens a RemindDialog instead of the add dialog.
		press(a.findViewById(R.id.comment_tags_list_add_but));
		assertEquals(true, ShadowDialog.getLatestDialog() instanceof com.fenbelix.gongfushaonv.dialog.RemindDialog);
		ShadowDialog.getLatestDialog().dismiss();
		// current -> library; delete from the library after the reminder
		pressInRow(a, R.id.com_tags_current_list, "名言", R.id.view_com_taglist_delbut);
		pressInRow(a, R.id.com_tags_totl_list, "经典", R.id.view_com_taglist_delbut);
		press(ShadowDialog.getLatestDialog().findViewById(R.id.tishi_button_ok));
		assertEquals("幽默;感悟;小说;新标签;", tags(a, R.id.com_tags_current_list));
		assertEquals("名言;", tags(a, R.id.com_tags_totl_list));
		SharedPreferences p = a.getSharedPreferences("comtags", Context.MODE_PRIVATE);
		// Both lists are stored as JSON arrays in list order.
		assertEquals("[\"幽默\",\"感悟\",\"小说\",\"新标签\"]", p.getString("currenttags", ""));
		assertEquals("[\"名言\"]", p.getString("totletags", ""));

		press(a.findViewById(R.id.comment_tags_list_back_but));
		assertEquals("写了一半的点评", ((EditText) a.findViewById(R.id.View_ComContent)).getText().toString());
		// Back fills View_CommentTag with the current tags in the same ';' form.
		assertEquals("幽默;感悟;小说;新标签;", ((EditText) a.findViewById(R.id.View_CommentTag)).getText().toString());
		a.findViewById(R.id.view_comment_add_ok).performClick();
		BookMark back = (BookMark) Notes.parcelled(org.robolectric.Shadows.shadowOf(a).getResultIntent()).getSerializableExtra("biData");
		// The result BookMark holds the tags in chapterTitle and the comment in bookTitle.
		assertEquals("幽默;感悟;小说;新标签;", back.chapterTitle);
		assertEquals("写了一半的点评", back.bookTitle);

		// closing the reader moves the current tags to the front of the library, once
		CommentAddActivity.moveCurrentTagsToTotal(a);
		CommentAddActivity.moveCurrentTagsToTotal(a);
		// The second call leaves the library unchanged, so each tag appears only once.
		assertEquals("[\"幽默\",\"感悟\",\"小说\",\"新标签\",\"名言\"]", p.getString("totletags", ""));
		assertEquals("aa", p.getString("currenttags", ""));
	}
}
