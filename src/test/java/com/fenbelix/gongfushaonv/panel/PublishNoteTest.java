/*
 * Follows a reading note from creation to publication on a stub web service, both through the
 * notes list and through the note form. Notes makes the book, opens the reader and adds notes;
 * stubs.StubServer answers the sign-in and publish calls and records each request. Each path waits
 * for a PublishResultDialog and checks its texts. It then checks the BookComment row in BookStore,
 * whose author field holds the published link that turns the list's share icon into a way to open
 * a WebViewActivity. The last two paths stop the stub server: first no server answers, then a
 * plain HttpServer on the same port replies "{}".
 */
package com.fenbelix.gongfushaonv.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.blog.WebViewActivity;
import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.db.BookStore;
import com.fenbelix.gongfushaonv.dialog.PublishDialog;
import com.fenbelix.gongfushaonv.reader.CommentAddActivity;
import com.fenbelix.gongfushaonv.reader.LocalBookReader;
import com.fenbelix.gongfushaonv.reader.Notes;
import com.fenbelix.gongfushaonv.reader.PublishResultDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

/** Publishing a note: from the notes list (signing in first) or the note form's web box; the link is kept and opens the page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class PublishNoteTest {

	/**
	 * Every test starts the stub server and clears its recorded requests.
	 */
	@Before
	public void setUp() throws Exception {
		AppHost.install();
		stubs.StubServer.start();
		stubs.StubServer.reset();
	}

	/**
	 * Waits until the latest dialog is of the given class and showing, then returns it.
	 */
	private static <T extends Dialog> T shown(Class<T> cls) throws Exception {
		Notes.await(() -> cls.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return cls.cast(ShadowDialog.getLatestDialog());
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * The first BookComment row for the book; a published note's link is kept in its author field.
	 */
	private static BookMark saved(Activity a, File book) {
		return (BookMark) BookStore.getInstance(a).queryBookMarks("BookComment", book.getPath(), false).get(0);
	}

	/**
	 * Runs pending looper work so the list has built its first row, then reads the drawable
	 * resource of that row's share icon.
	 */
	private static int shareIcon(ListView list) {
		ShadowLooper.idleMainLooper();
		return Shadows.shadowOf(((android.widget.ImageView) list.getChildAt(0).findViewById(R.id.item_comment_share)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void publishSignsInPostsAndKeepsTheLink() throws Exception {
		File book = Notes.book("publish-note", 200);
		LocalBookReader r = Notes.open(book);
		// A note on the first line, saved through the reader before the notes list opens.
		Notes.note(r, Notes.lineY(r, 1), "值得分享");

		// from the book's notes list, signed out: the sign-in comes first, then the upload
		CommentsActivity notes = Robolectric.buildActivity(CommentsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				CommentsActivity.class).putExtra("bookurl", book.getPath())).setup().get();
		ListView list = notes.findViewById(R.id.comments_list);
		assertEquals(R.drawable.icon_item_share, shareIcon(list));
		list.getChildAt(0).findViewById(R.id.item_comment_share).performClick();
		// While signed out, OK in the publish dialog leads to a sign-in dialog before any upload.
		shown(PublishDialog.class).findViewById(R.id.publish_ok).performClick();
		Notes.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.auth_login_ok) != null);
		Dialog login = ShadowDialog.getLatestDialog();
		((TextView) login.findViewById(R.id.auth_login_username)).setText("10001");
		((TextView) login.findViewById(R.id.auth_login_password)).setText("123456");
		login.findViewById(R.id.auth_login_ok).performClick();
		Notes.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok) != null);
		// Dismisses the sign-in message, after which the upload runs.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick(); // "登录成功"
		PublishResultDialog result = shown(PublishResultDialog.class);
		assertEquals("发布成功", text(result, R.id.comment_senderback_title));
		assertEquals("书摘发布成功。", text(result, R.id.comment_senderback_content));
		// The last recorded request must be the publish POST, and it must have got a 200 reply.
		String posted = stubs.StubServer.requests().get(stubs.StubServer.requests().size() - 1);
		assertTrue(posted, posted.startsWith("POST api.example/api/olread/sso/publishannotation.j?") && posted.endsWith(" -> 200"));
		AppHost.screenshot(notes, "notes-published");
		Dialog shown = result;
		// The result dialog was built on a background looper thread, which is reached through the
		// dialog's handler.
		Notes.await(() -> shown.getWindow().getDecorView().getHandler() != null);
		Thread publisher = shown.getWindow().getDecorView().getHandler().getLooper().getThread();
		result.findViewById(R.id.comment_senderback_cancel_but).performClick();
		publisher.join(5000);
		// Closing the dialog must end that thread, checked after waiting up to 5 s.
		assertFalse("the publish thread ends with its dialog", publisher.isAlive());
		// The link is written after the upload finishes, so the test waits for it.
		Notes.await(() -> saved(notes, book).author != null);
		String link = saved(notes, book).author;
		assertTrue(link, link.endsWith("/mobile/note/1"));
		// Once published, the row shows the view icon instead of the share icon.
		assertEquals(R.drawable.icon_item_view, shareIcon(list));
		// its icon now opens the published page
		list.getChildAt(0).findViewById(R.id.item_comment_share).performClick();
		Notes.await(() -> Shadows.shadowOf(notes).peekNextStartedActivity() != null);
		Intent page = Shadows.shadowOf(notes).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains("/mobile/note/1"));

		// the note form's web box (with the microblog box): published on OK, the link returned with the note
		Notes.commentOn(r, Notes.lineY(r, 4));
		CommentAddActivity form = Notes.started(r, CommentAddActivity.class);
		// A DOWN touch and then a click check the microblog box before OK submits the form.
		Notes.touch(form.findViewById(R.id.comment_commit_weibo), android.view.MotionEvent.ACTION_DOWN, 1, 1);
		form.findViewById(R.id.comment_commit_weibo).performClick();
		form.findViewById(R.id.view_comment_add_ok).performClick();
		result = shown(PublishResultDialog.class);
		// With no microblog account linked, the note is published but not synced, and the dialog
		// offers to link an account.
		assertEquals("书摘发布成功，微博未绑定，未能同步。", text(result, R.id.comment_senderback_content));
		assertEquals("立即绑定账号 ", text(result, R.id.comment_senderback_link));
		result.findViewById(R.id.comment_senderback_cancel_but).performClick();
		Notes.await(form::isFinishing);
		Notes.result(form, r, 1);
		// The second publish gets the next link number.
		assertTrue(saved(r, book).author.endsWith("/mobile/note/2"));

		// the server cannot be reached: no JSON comes back, so the fallback reason shows and no link is kept
		stubs.StubServer.stop();
		Notes.commentOn(r, Notes.lineY(r, 7));
		form = Notes.started(r, CommentAddActivity.class);
		// The web box starts checked, so OK publishes without tapping it.
		assertTrue(((android.widget.CheckBox) form.findViewById(R.id.comment_commit_web)).isChecked());
		form.findViewById(R.id.view_comment_add_ok).performClick();
		result = shown(PublishResultDialog.class);
		assertEquals("发布失败", text(result, R.id.comment_senderback_title));
		assertEquals("书摘发布失败，请稍后再试。", text(result, R.id.comment_senderback_content));
		// With no link, the dialog hides the button that opens the page.
		assertEquals(View.GONE, result.findViewById(R.id.comment_senderback_browser_but).getVisibility());
		result.findViewById(R.id.comment_senderback_cancel_but).performClick();
		Notes.await(form::isFinishing);
		Notes.result(form, r, 1);
		// All three notes are stored even though the last upload failed, and the row read first
		// has no link.
		assertEquals(3, BookStore.getInstance(r).countByUrl("BookComment", book.getPath()));
		assertEquals(null, saved(r, book).author);

		// a JSON reply without a reason or link: the button still closes the form with the note
		HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stubs.port", 80)), 0);
		api.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("{}".getBytes());
			ex.close();
		});
		api.start();
		try {
			Notes.commentOn(r, Notes.lineY(r, 10));
			form = Notes.started(r, CommentAddActivity.class);
			form.findViewById(R.id.view_comment_add_ok).performClick();
			// With no reason or link in the reply, the result dialog's cancel button still closes
			// the form.
			shown(PublishResultDialog.class).findViewById(R.id.comment_senderback_cancel_but).performClick();
			Notes.await(form::isFinishing);
		} finally {
			// Stopped in finally so the port is freed even when a wait fails.
			api.stop(0);
		}
	}
}
