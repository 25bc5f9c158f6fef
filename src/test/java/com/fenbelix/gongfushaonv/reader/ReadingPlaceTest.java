/*
 * Checks that the reader keeps its place. The tests move down line by line with the d-pad, then
 * leave with back, rotate, or reach the end, and reopen the book through Books.open. The library's
 * status for the book is read after the controller is destroyed: 1 after leaving mid-book, 2 once
 * the end prompt is accepted.
 */
package com.fenbelix.gongfushaonv.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.dialog.RemindDialog;
import com.fenbelix.gongfushaonv.library.BookLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The reading place: kept on leaving and on rotation; the end of the book and a finished book. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class ReadingPlaceTest {
	@Before
	public void setUp() throws Exception {
		AppHost.install();
	}

	/**
	 * Presses one key per line. When a key swaps in a new block object, 700 ms of idle time pass
	 * before the next key.
	 */
	static void down(LocalBookReader r, int lines) throws Exception {
		for (int i = 0; i < lines; i++) {
			Object block = r.bookView.pageContent.curPage;
			Books.key(r, KeyEvent.KEYCODE_DPAD_DOWN);
			if (block != r.bookView.pageContent.curPage)
				Books.idle(700);
		}
	}

	/** Back leaves with the place in the result and the library; the book opens there again. */
	@Test
	public void placeSavedOnLeavingAndReopened() throws Exception {
		File f = Books.write("place.txt", Books.text(300).getBytes("UTF-8"));
		ActivityController<LocalBookReader> c = Books.open(f, 3);
		LocalBookReader r = c.get();
		// 600 lines is far enough that the current block no longer starts at 0, as asserted below.
		down(r, 600);
		long at = Books.top(r);
		String shown = Books.shown(r);
		assertTrue(r.bookView.pageContent.curPage.startPos > 0);
		Books.key(r, KeyEvent.KEYCODE_BACK);
		assertTrue(r.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		Bundle result = shadowOf(r).getResultIntent().getBundleExtra("bkintro");
		// The place in the result is the start of the current block, not of the top line.
		assertEquals(r.bookView.pageContent.curPage.startPos, result.getLong("ps"));
		c.pause().stop().destroy();
		assertEquals(1, new BookLibrary(r).findBook(f.getPath()).status);

		r = Books.open(f, 3).get();
		assertEquals(at, Books.top(r));
		assertEquals(shown, Books.shown(r));
	}

	/** Turning the device keeps the line at the top in the same activity. */
	@Test
	public void rotationKeepsPlace() throws Exception {
		ActivityController<LocalBookReader> c = Books.open(Books.write("turn.txt", Books.text(300).getBytes("UTF-8")), 0);
		LocalBookReader r = c.get();
		down(r, 40);
		long at = Books.top(r);
		PageView before = r.bookView;
		// Adds landscape to the qualifiers. Passing the new configuration to the controller lets
		// the activity handle the change itself, so it stays the same object while its page view
		// is rebuilt.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange(new Configuration(r.getResources().getConfiguration()));
		Books.idle(700);
		assertSame(r, c.get());
		assertNotSame(before, r.bookView);
		assertTrue(r.bookView.pageLayout.pageBounds.width() > 400);
		long now = Books.top(r);
		// The top may fall back by less than 100 after the relayout but never move forward: with
		// at 5230, a now of 5180 passes and 5240 fails.
		assertTrue(now + " " + at, now <= at && at - now < 100);
	}

	/** At the end the finished prompt comes; yes marks the book finished, and it then reopens at its start with a toast. */
	@Test
	public void endPromptsAndFinishedBookRestarts() throws Exception {
		File f = Books.write("end.txt", Books.text(40).getBytes("UTF-8"));
		ActivityController<LocalBookReader> c = Books.open(f, 3);
		LocalBookReader r = c.get();
		// Kept so the end prompt can be told apart from the help that may show on opening.
		Dialog help = ShadowDialog.getLatestDialog();
		down(r, 400);
		Books.idle(500);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt != help && prompt instanceof RemindDialog && prompt.isShowing());
		View ok = prompt.findViewById(R.id.tishi_button_ok);
		long t = SystemClock.uptimeMillis();
		// The button is pressed with a raw DOWN and an UP 50 ms later rather than a click.
		ok.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ok.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(r.isFinishing());
		c.pause().stop().destroy();
		assertEquals(2, new BookLibrary(r).findBook(f.getPath()).status);

		r = Books.open(f, 3).get();
		assertEquals("该书已读完，现重新开始阅读。", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Books.top(r));
	}
}
