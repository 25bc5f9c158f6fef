/*
 * Robolectric test that a book read from the library is reopened where it was left. read drives
 * the real reader: it starts the activity the tapped row asked for, scrolls with down keys, leaves
 * with Back, then hands the reader's result to the host by hand. The test checks the saved library
 * entry against the reader's result bundle, the detail row's date and progress bar, and that
 * reopening from the recent list restores the same place.
 */
package com.fenbelix.gongfushaonv.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.reader.LocalBookReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class ContinueReadingTest {

	@Before
	public void setUp() throws Exception {
		AppHost.install();
	}

	/** Opens the book a row starts, scrolls it by the given lines, presses Back and returns the reader's result. */
	private static Bundle read(Activity host, View row, int lines) {
		row.performClick();
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(LocalBookReader.class.getName(), started.intent.getComponent().getClassName());
		// Both the detail row and the recent row must start the reader with bacType 3.
		assertEquals(3, started.intent.getIntExtra("bacType", -1));
		ActivityController<LocalBookReader> c = Robolectric.buildActivity(LocalBookReader.class, started.intent).setup();
		for (int i = 0; i < lines; i++)
			c.get().onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back must finish the reader with a result whose bkintro bundle holds position ps, start
		// offset f, progress p and last read time l.
		assertTrue(c.get().isFinishing());
		Intent result = shadowOf(c.get()).getResultIntent();
		c.pause().stop().destroy();
		// Passed to the host by hand, after the reader is destroyed, in the order a real return
		// brings it.
		shadowOf(host).callOnActivityResult(started.requestCode, shadowOf(c.get()).getResultCode(), result);
		return result.getBundleExtra("bkintro");
	}

	@Test
	public void continueReadingFromDetailThenRecent() throws Exception {
		File book = Books.txt("/sdcard/lib_continue/续读之书.txt", 300);
		Activity recent = AppHost.launch();
		// Registers the new file in the library so it shows in the detail list.
		new BookLibrary(recent).addFile(book.getPath(), recent);

		recent.findViewById(R.id.lib_rct_handler_bt).performClick();
		Activity detail = AppHost.startedBy(recent, 0);
		ListView list = detail.findViewById(R.id.lib_detail_list);
		// Sixty of the 300 lines down: far enough to leave the start, short of the end.
		Bundle out = read(detail, Books.row(list, R.id.detitem_title, "续读之书"), 60);

		// saved to library.json: reading, with the reader's place and progress
		BookEntry saved = new BookLibrary(detail).findBook(book.getPath());
		assertEquals(1, saved.status);
		// Progress is on a 100000 scale, as the bar width below shows, and must lie strictly
		// inside it.
		assertTrue(saved.progress > 0 && saved.progress < 99000);
		assertEquals(out.getLong("ps"), saved.position);
		assertEquals(out.getInt("f"), saved.startOffset);
		assertTrue(saved.position + saved.startOffset > 0);
		assertEquals(out.getLong("l"), saved.lastReadTime);
		// and shown in the detail row: date and progress bar
		View row = Books.row(list, R.id.detitem_title, "续读之书");
		String today = DateFormat.format("yyyy.MM.dd", System.currentTimeMillis()).toString();
		assertEquals("最后阅读时间：" + today, ((TextView) row.findViewById(R.id.detitem_time)).getText().toString());
		// The bar is 165 px at full progress and never under 13: progress 20000 gives 20000 * 165
		// / 100000 = 33.
		assertEquals(Math.max(13, saved.progress * 165 / 100000), row.findViewById(R.id.detitem_perc_fore).getLayoutParams().width);

		// the recent list now starts with it; reopening continues at the saved place
		Activity recent2 = Robolectric.buildActivity(RecentActivity.class).setup().get();
		ListView rlist = recent2.findViewById(R.id.lib_rct_list);
		// The first five characters are the title and its separator, so the first row is this
		// book.
		assertEquals("续读之书|", Books.texts(rlist, R.id.detitem_title).substring(0, 5));
		// No scrolling this time, so the result reports exactly the place the reader opened at.
		Bundle again = read(recent2, rlist.getChildAt(0), 0);
		assertEquals(saved.position, again.getLong("ps"));
		assertEquals(saved.startOffset, again.getInt("f"));
		assertEquals(saved.progress, again.getInt("p"));
		AppHost.screenshot(recent2, "lib_recent_after_reading");
	}
}
