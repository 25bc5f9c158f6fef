/*
 * Covers the remaining cells of the reader's main bar and the auto-read feature. Each test opens a
 * generated book with OpenBook, shows the bar with the menu key, picks a tab button and taps grid
 * cells. It then checks ReaderSettings, the "viewcss" preferences, the last toast and the
 * PageView's mode. Auto-read is checked by watching the read position from PageView.buildRecord
 * advance in real time while OpenBook.waitFor pumps the main looper, so those waits take seconds.
 */
package com.fenbelix.gongfushaonv.panel;

import static com.fenbelix.gongfushaonv.panel.OpenBook.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.dialog.HelpDialog;
import com.fenbelix.gongfushaonv.reader.LocalBookReader;
import com.fenbelix.gongfushaonv.reader.PageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The menu bar's cells (screen and other tabs), auto-read from its panel and the toolbar, and the keys inside panels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class MenuAndAutoReadTest {

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("viewcss", 0);
	}

	/**
	 * The read position the page would save; it grows as auto-read moves through the book.
	 */
	static int progress(LocalBookReader r) {
		return view(r).buildRecord().progress;
	}

	@Test
	public void screenTabCells() throws Exception {
		LocalBookReader r = open(txt("cells.txt", 3, 40), -1);
		PageView v = view(r);
		int lines = v.getChapter().lines.length;
		key(r, KeyEvent.KEYCODE_MENU);
		cell(r, 2);
		assertTrue(r.settings.noSpaceLine && prefs().getBoolean("noSpaceLineOn", false));
		// Each of the 3 chapters has one blank line after its heading, so compressing blank lines
		// removes 3.
		assertEquals(lines - 3, v.getChapter().lines.length); // the blank line after each heading
		assertEquals("压缩空行开启", ShadowToast.getTextOfLatestToast());
		cell(r, 3);
		assertTrue(r.settings.bkChangeColor && prefs().getBoolean("BkChangeCol", false));
		cell(r, 4);
		assertNull(shown(r, MainScreenPanel.class));
		// Cell 4 hides the bar and leaves the page in mode 2 for dragging the progress handle;
		// mode is reset by hand so the next menu key shows the bar.
		assertEquals(2, v.mode); // dragging the progress handle
		v.mode = 0;
		key(r, KeyEvent.KEYCODE_MENU);
		cell(r, 5);
		assertTrue(r.isFinishing());
		// Cell 5 closes the reader and reports RESULT_OK to the caller.
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
	}

	@Test
	public void otherTabCellsAndPanelKeys() throws Exception {
		LocalBookReader r = open(txt("other.txt", 3, 40), -1);
		PageView v = view(r);
		key(r, KeyEvent.KEYCODE_MENU);
		key(r, KeyEvent.KEYCODE_MENU);
		// A second menu key while the bar shows closes it and puts the page back in mode 0.
		assertEquals("menu again closes the bar", 0, v.mode);
		key(r, KeyEvent.KEYCODE_MENU);
		click(r.findViewById(R.id.panel_main_button_3));
		assertNotNull(shown(r, MainOtherPanel.class));
		cell(r, 0);
		assertNotNull(shown(r, AutoReadPanel.class));
		key(r, KeyEvent.KEYCODE_MENU);
		// A sub-panel keeps the menu key from closing it, and back returns to the bar instead.
		assertNotNull("menu is kept by a sub-panel", shown(r, AutoReadPanel.class));
		key(r, KeyEvent.KEYCODE_BACK);
		assertNull(shown(r, AutoReadPanel.class));
		assertNotNull("back returns to the bar", shown(r, MainOtherPanel.class));

		Dialog before = ShadowDialog.getLatestDialog();
		cell(r, 5);
		// The help cell must open a new HelpDialog, so the latest dialog is compared with the one
		// seen before.
		assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof HelpDialog);
		assertEquals(0, v.mode);
		key(r, KeyEvent.KEYCODE_MENU);
		click(r.findViewById(R.id.panel_main_button_3));
		cell(r, 4);
		assertEquals("edit (selection) mode", 1, v.mode);
		// Leaves selection mode so that later menu keys reach the bar.
		v.cancelSelection();

		key(r, KeyEvent.KEYCODE_MENU);
		click(r.findViewById(R.id.panel_main_button_3));
		// The cell flips the current value, so the expected state and toast follow from what it
		// was before.
		boolean movie = r.settings.scrollMovie;
		cell(r, 2);
		assertEquals(!movie, r.settings.scrollMovie);
		assertEquals(!movie, prefs().getBoolean("scrollMovieOn", movie));
		assertEquals(movie ? "翻屏效果关闭" : "翻屏效果开启", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autoReadInPixelAndPageMode() throws Exception {
		File book = txt("auto.txt", 20, 60);
		LocalBookReader r = open(book, -1);
		key(r, KeyEvent.KEYCODE_MENU);
		click(r.findViewById(R.id.panel_main_button_3));
		cell(r, 0);
		AutoReadPanel p = shown(r, AutoReadPanel.class);
		SeekBar bar = p.findViewById(android.R.id.progress);
		// Progress 10 is the default speed 6; two plus taps give speed 7.
		assertEquals(10, bar.getProgress()); // the skin's speed 6
		click(p.findViewById(R.id.panel_seekbar_plus));
		click(p.findViewById(R.id.panel_seekbar_plus));
		assertEquals(7, r.settings.autoReadSpeed);
		click(p.findViewById(R.id.panel_autoread_switch));
		assertTrue(r.settings.autoRead);
		int start = progress(r);
		// In pixel mode the position must move within 10 s.
		assertTrue("scrolls by pixels", waitFor(() -> progress(r) > start, 10000));

		click(p.findViewById(R.id.panel_autoread_pagemode));
		// Page mode rescales the bar to seconds: progress 35 is 3 s, and one minus tap gives
		// progress 34 and 4000 ms while the pixel speed stays 7.
		assertEquals(35, bar.getProgress()); // the skin's 3 s
		click(p.findViewById(R.id.panel_seekbar_sub));
		assertEquals(1, r.settings.autoReadMode);
		assertEquals(4000, r.settings.autoReadTime);
		assertEquals(7, r.settings.autoReadSpeed);
		assertEquals(4000, prefs().getInt("autoReadTime", 0));
		// Lets the turn that was due at the mode change run, so the next wait starts clean.
		idle(1000); // the turn that was due when the mode changed
		int at = progress(r);
		idle(800);
		// With 4 s per page, 800 ms shows no movement.
		assertEquals("page mode waits", at, progress(r));
		assertTrue("then turns a page", waitFor(() -> progress(r) > at + 100, 10000));
		click(p.findViewById(R.id.panel_autoread_switch));
		assertFalse(r.settings.autoRead);

		LocalBookReader again = open(book, -1);
		toolbar(again, 4);
		// Toolbar icon 4 toggles auto-read without the panel and stores it under "autoReadON".
		assertTrue("the toolbar icon turns it on", again.settings.autoRead && prefs().getBoolean("autoReadON", false));
		assertEquals("自动翻屏开启", ShadowToast.getTextOfLatestToast());
		toolbar(again, 4);
		assertFalse(again.settings.autoRead);
		key(again, KeyEvent.KEYCODE_MENU);
		click(again.findViewById(R.id.panel_main_button_3));
		cell(again, 0);
		p = shown(again, AutoReadPanel.class);
		// The reopened reader loads page mode with 4000 ms, shown as progress 34; one minus tap
		// then gives 5000 ms.
		assertEquals(34, ((SeekBar) p.findViewById(android.R.id.progress)).getProgress());
		click(p.findViewById(R.id.panel_seekbar_sub));
		assertEquals("the stored page mode is kept", 5000, again.settings.autoReadTime);
		assertEquals(7, again.settings.autoReadSpeed);
	}
}
