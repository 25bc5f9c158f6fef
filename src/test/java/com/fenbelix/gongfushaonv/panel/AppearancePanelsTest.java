/*
 * Drives the reader's appearance panels through the OpenBook helpers and checks each setting in
 * three places: the live ReaderSettings value, its effect on layout or the window, and the
 * SharedPreferences entry that a second LocalBookReader on the same file reads back. Each test
 * writes a small TXT book and opens it. It reaches a panel by a toolbar icon, or by the menu key
 * and a grid cell, and taps the panel's controls. It then reopens the book and checks that the
 * panel shows the stored state. The preference files "viewcss", "nightcss" and "cssname" are read
 * directly, so the tests depend on those names and keys.
 */
package com.fenbelix.gongfushaonv.panel;

import static com.fenbelix.gongfushaonv.panel.OpenBook.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.ScreenScale;
import com.fenbelix.gongfushaonv.reader.LocalBookReader;
import com.fenbelix.gongfushaonv.reader.ReaderSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Font, brightness, night mode, line spacing, colours, themes: applied at once and kept when the book reopens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-hdpi")
public class AppearancePanelsTest {

	/**
	 * Opens a preference file by name in private mode (0), the way the reader's own settings are
	 * read.
	 */
	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	/**
	 * Returns the resource id the shadowed drawable was created from, which tells switch-on from
	 * switch-off and a chosen tab icon from a plain one; the view must be an ImageView with a
	 * drawable set.
	 */
	static int icon(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Reads the private lineHeight of the page view's pageLayout by reflection, so renaming either
	 * field breaks every test that uses it.
	 */
	static int lineHeight(LocalBookReader r) throws Exception {
		return (Integer) get(get(view(r), "pageLayout"), "lineHeight");
	}

	@Test
	public void fontSizeBoldAndUnderline() throws Exception {
		File book = txt("font.txt", 3, 40);
		LocalBookReader r = open(book, -1);
		// The height before any change, so the test can show that a bigger font or spacing lays
		// the page out again.
		int height = lineHeight(r);
		toolbar(r, 1);
		FontPanel p = shown(r, FontPanel.class);
		SeekBar bar = p.findViewById(android.R.id.progress);
		// Progress 4 stands for 18 dp and, after one plus tap, 5 for 19 dp, so this bar's progress
		// runs 14 below the dp size.
		assertEquals(4, bar.getProgress()); // the skin's 18 dp
		click(p.findViewById(R.id.panel_seekbar_plus));
		assertEquals(ScreenScale.dpToPx(19), r.settings.fontSize);
		assertTrue(lineHeight(r) > height);
		click(p.findViewById(R.id.panel_font_bold));
		click(p.findViewById(R.id.panel_font_underline));
		assertTrue(r.settings.boldFont && r.settings.underLine);
		assertEquals(ScreenScale.dpToPx(19), prefs("viewcss").getInt("fontSize", 0));
		assertTrue(prefs("viewcss").getBoolean("boldFontOn", false) && prefs("viewcss").getBoolean("underLineOn", false));

		LocalBookReader again = open(book, -1);
		assertEquals(ScreenScale.dpToPx(19), again.settings.fontSize);
		toolbar(again, 1);
		p = shown(again, FontPanel.class);
		assertEquals(5, ((SeekBar) p.findViewById(android.R.id.progress)).getProgress());
		assertEquals(R.drawable.icon_switch_on, icon(p.findViewById(R.id.panel_font_bold)));
		click(p.findViewById(R.id.panel_font_bold));
		assertFalse(again.settings.boldFont);
		assertEquals(R.drawable.icon_switch_off, icon(p.findViewById(R.id.panel_font_bold)));
		// Tapping the font icon while its panel is open closes that panel instead of opening
		// another.
		toolbar(again, 1);
		assertNull("the icon closes its own panel", shown(again, FontPanel.class));
	}

	@Test
	public void brightnessAndNightMode() throws Exception {
		File book = txt("light.txt", 3, 40);
		LocalBookReader r = open(book, -1);
		int day = r.settings.bkColor;
		toolbar(r, 2);
		BrightnessPanel p = shown(r, BrightnessPanel.class);
		// One plus tap moves the brightness bar from 150 to 170, a step of 20.
		assertEquals(150, ((SeekBar) p.findViewById(android.R.id.progress)).getProgress());
		click(p.findViewById(R.id.panel_seekbar_plus));
		assertEquals(170, r.settings.screenLight);
		// The window brightness is the 0–255 setting scaled to 0–1: 170 / 255 ≈ 0.667.
		assertEquals(170 / 255f, r.getWindow().getAttributes().screenBrightness, 0.001);
		click(p.findViewById(R.id.panel_brightness_nightmode));
		assertTrue(r.settings.nightMode);
		assertEquals(0xff101010, r.settings.bkColor); // R.raw.nightset
		// Night mode drops the background bitmap and paints the plain colour.
		assertNull(r.settings.background);
		// Night mode switches the active preference set: "cssname" names it, and the brightness is
		// stored in "nightcss" rather than "viewcss".
		assertEquals("nightcss", prefs("cssname").getString("name", ""));
		assertEquals(170, prefs("nightcss").getInt("screenLight", 0));

		LocalBookReader again = open(book, -1);
		assertTrue(again.settings.nightMode);
		toolbar(again, 2);
		p = shown(again, BrightnessPanel.class);
		assertEquals(R.drawable.icon_switch_on, icon(p.findViewById(R.id.panel_brightness_nightmode)));
		click(p.findViewById(R.id.panel_brightness_nightmode));
		assertFalse(again.settings.nightMode);
		// Turning night mode off after a reopen brings back the day colour and the bitmap from the
		// first open.
		assertEquals(day, again.settings.bkColor);
		assertNotNull(again.settings.background);
	}

	@Test
	public void lineSpacing() throws Exception {
		File book = txt("spacing.txt", 3, 40);
		LocalBookReader r = open(book, -1);
		int height = lineHeight(r);
		key(r, KeyEvent.KEYCODE_MENU);
		cell(r, 0);
		LineSpacingPanel p = shown(r, LineSpacingPanel.class);
		// Unlike the font bar, this bar's progress equals the dp value, going 6 → 7 after one plus
		// tap.
		assertEquals(6, ((SeekBar) p.findViewById(android.R.id.progress)).getProgress()); // the skin's 6 dp
		click(p.findViewById(R.id.panel_seekbar_plus));
		assertEquals(ScreenScale.dpToPx(7), r.settings.lineSpace);
		// The spacing adds straight to the line height, so the height grows by exactly 7 dp minus
		// 6 dp in pixels.
		assertEquals(height + ScreenScale.dpToPx(7) - ScreenScale.dpToPx(6), lineHeight(r));
		// Back closes the sub-panel and returns to the main bar, not to the page.
		key(r, KeyEvent.KEYCODE_BACK);
		assertNull(shown(r, LineSpacingPanel.class));
		assertNotNull("back returns to the main bar", shown(r, MainScreenPanel.class));

		LocalBookReader again = open(book, -1);
		key(again, KeyEvent.KEYCODE_MENU);
		cell(again, 0);
		assertEquals(7, ((SeekBar) shown(again, LineSpacingPanel.class).findViewById(android.R.id.progress)).getProgress());
	}

	/**
	 * Sends a DOWN at time 0 and an UP 10 ms later at the same point, then runs the looper for 100
	 * ms so the panel's listeners and the page redraw take effect.
	 */
	static void touch(View v, float x, float y) throws Exception {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		idle(100);
	}

	@Test
	public void fontBackgroundAndSelectionColours() throws Exception {
		File book = txt("colour.txt", 3, 40);
		LocalBookReader r = open(book, -1);
		ReaderSettings s = r.settings;
		int font = s.fontColor;
		key(r, KeyEvent.KEYCODE_MENU);
		cell(r, 1);
		ColorPanel p = shown(r, ColorPanel.class);
		assertEquals(R.drawable.color_tab1_b, icon(p.findViewById(R.id.panel_color_tab_1)));
		View circle = p.findViewById(R.id.color_circle);
		// Touches are placed by coordinates, so the colour views must already be laid out with a
		// size.
		assertTrue(circle.getWidth() > 0 && p.findViewById(R.id.color_value).getHeight() > 0);
		// A point two pixels above the circle's bottom edge, on its vertical centre line, hits the
		// ring and sets a new font colour on tab 1.
		touch(circle, circle.getWidth() / 2f, circle.getHeight() - 2); // the ring below the centre
		assertNotEquals(font, s.fontColor);
		assertEquals(s.fontColor, prefs("viewcss").getInt("fontcol", 0));

		click(p.findViewById(R.id.panel_color_tab_2));
		assertEquals(R.drawable.color_tab2_b, icon(p.findViewById(R.id.panel_color_tab_2)));
		View value = p.findViewById(R.id.color_value);
		// A touch below the end of the value slider applies the circle's colour unchanged, which
		// is still the font colour chosen on tab 1.
		touch(value, 5, value.getHeight() + 10); // past the slider's end: the circle's colour
		assertEquals(s.fontColor, s.bkColor);
		assertNull(s.background);
		// A custom background colour sets theme 6, one past the six preset themes 0–5, and clears
		// the bitmap.
		assertEquals(6, s.themeId);

		click(p.findViewById(R.id.panel_color_tab_3));
		View saturation = p.findViewById(R.id.color_saturation);
		// Tab 3 edits the selection background; a touch below the saturation slider gives opaque
		// black.
		touch(saturation, 5, saturation.getHeight() + 10); // below the slider: black
		assertEquals(0xff000000, s.selectBackColor);

		LocalBookReader again = open(book, -1);
		assertEquals(s.fontColor, again.settings.fontColor);
		assertEquals(s.fontColor, again.settings.bkColor);
		assertEquals(0xff000000, again.settings.selectBackColor);
		assertNull(again.settings.background);
	}

	@Test
	public void sixThemes() throws Exception {
		File book = txt("theme.txt", 3, 40);
		LocalBookReader r = open(book, -1);
		int[] bk = {0xdcf0d2, 0x1c2f4a, 0x101010, 0xf2e6c9, 0x202020, 0xddeefa};
		key(r, KeyEvent.KEYCODE_MENU);
		// Button 2 of the main bar shows the theme grid, whose cells 0–5 are the preset themes.
		click(r.findViewById(R.id.panel_main_button_2));
		// Going from 5 down to 0 makes theme 0 the last one stored, so comparing against the
		// default -1 shows that id 0 itself was written.
		for (int t = 5; t >= 0; t--) {
			cell(r, t);
			assertEquals(t, r.settings.themeId);
			assertNotNull(r.settings.background);
		}
		assertEquals(0, prefs("viewcss").getInt("themid", -1));
		// Theme 3 is chosen last, so the reopened reader must load it along with the same
		// background colour.
		cell(r, 3);
		LocalBookReader again = open(book, -1);
		assertEquals(3, again.settings.themeId);
		assertEquals(r.settings.bkColor, again.settings.bkColor);
		assertNotNull(again.settings.background);
	}
}
