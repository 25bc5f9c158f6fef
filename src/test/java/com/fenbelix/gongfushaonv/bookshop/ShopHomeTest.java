/*
 * Robolectric tests of the bookshop home screen on a 320x480 dp screen, driven through the app's
 * own activities with the Shop and AppHost helpers. Every test starts from the account installed
 * in setUp; the logged-out test reinstalls with null credentials before opening the shop. The
 * tests cover the cover row and the two-poster carousel, and check that a destroyed shop stops
 * turning posters. They also check that a poster opens its topic and a topic row opens book info,
 * and that the tab buttons start the other tabs. The last test checks that logging in from the
 * logged-out panel replaces the shop with a normal one.
 */
package com.fenbelix.gongfushaonv.bookshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.blog.MySpaceActivity;
import com.fenbelix.gongfushaonv.bookComment.LocalCommentActivity;
import com.fenbelix.gongfushaonv.library.RecentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class ShopHomeTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test; with this account the shop opens in its normal panel, while null
		// credentials give the login panel instead.
		Shop.install("10001", "123456");
	}

	@Test
	public void homeShowsCoversPostersAndSearchBox() throws Exception {
		BookShopActivity shop = Shop.open();
		assertEquals(View.VISIBLE, shop.findViewById(R.id.bookshop_normal).getVisibility());
		LinearLayout covers = shop.findViewById(R.id.bookshop_recommendBook);
		assertEquals(4, covers.getChildCount());
		// Cover images arrive after layout, so the test polls until the fourth cover has a
		// drawable before taking the screenshot.
		Shop.waitFor("covers", () -> ((ImageView) covers.getChildAt(3).findViewById(R.id.book_img)).getDrawable() != null);
		// Both poster slots must be loaded before the carousel buttons are pressed, because the
		// carousel steps between exactly these two.
		Shop.waitFor("posters", () -> shop.posterImages[0] != null && shop.posterImages[1] != null);
		AppHost.screenshot(shop, "shop-home");

		// carousel buttons: next, then previous wraps back round
		int at = shop.currentIndex;
		shop.findViewById(R.id.poster_button_r).performClick();
		// With two posters the index wraps modulo 2: from 0, next gives 1; two previous clicks
		// then go 1 to 0 to 1, landing where next did.
		assertEquals((at + 1) % 2, shop.currentIndex);
		shop.findViewById(R.id.poster_button_l).performClick();
		shop.findViewById(R.id.poster_button_l).performClick();
		assertEquals((at + 1) % 2, shop.currentIndex);

		// the hint is the text until the box is tapped
		EditText search = shop.findViewById(R.id.SearchEditText);
		assertEquals("请输入书名或作者名", search.getText().toString());
		search.performClick();
		assertEquals("", search.getText().toString());
	}

	@Test
	public void closedShopStopsTurningPosters() throws Exception {
		Activity recent = AppHost.launch();
		recent.findViewById(R.id.BookShopButton).performClick();
		// Robolectric records the start instead of running it, so the test polls for the recorded
		// intent and then builds the shop from it.
		Shop.waitFor("shop", () -> org.robolectric.Shadows.shadowOf(recent).peekNextStartedActivity() != null);
		ActivityController<BookShopActivity> c = Robolectric.buildActivity(BookShopActivity.class, Shop.next(recent)).setup();
		// The shop is torn down before its first timed turn; a callback surviving destroy would
		// move currentIndex once the looper idles after the sleep.
		c.pause().stop().destroy();
		// the carousel's first turn was due 3 s after the shop opened
		Thread.sleep(3300);
		ShadowLooper.idleMainLooper();
		assertEquals(0, c.get().currentIndex);
	}

	@Test
	public void posterOpensItsTopic() throws Exception {
		BookShopActivity shop = Shop.open();
		Shop.waitFor("posters", () -> shop.posterImages[0] != null);
		// Forces the first poster so the topic opened is a known one, whatever the carousel has
		// turned to meanwhile.
		shop.currentIndex = 0;
		BookPosterActivity topic = (BookPosterActivity) Shop.clickAndOpen(shop, shop.findViewById(R.id.bookshop_poster_img));
		assertTrue(((TextView) topic.findViewById(R.id.poster_intro)).getText().toString().startsWith("不写血雨腥风"));
		assertNotNull(((ImageView) topic.findViewById(R.id.poster_img)).getDrawable());
		LinearLayout rows = topic.findViewById(R.id.poster_list);
		assertEquals(3, rows.getChildCount());
		assertEquals("作者：林间客", ((TextView) rows.getChildAt(1).findViewById(R.id.comment_num)).getText().toString());
		// The rows exist before their book data does; items reaches three only when all three
		// books have loaded, so this wait precedes the screenshot.
		Shop.waitFor("covers", () -> topic.items.size() == 3);
		AppHost.screenshot(topic, "topic");
		BookInfoActivity info = (BookInfoActivity) Shop.clickAndOpen(topic, rows.getChildAt(1));
		// Tapping the second row opens info for that row's book, whose id here is 6.
		assertEquals("6", info.bookData.bookId);
	}

	@Test
	public void tabButtonsOpenTheOtherTabs() throws Exception {
		BookShopActivity shop = Shop.open();
		shop.findViewById(R.id.ReaderButton).performClick();
		// The reader and comment tabs start their screens at once on click, so the next started
		// intent can be read without waiting.
		assertEquals(RecentActivity.class.getName(), Shop.next(shop).getComponent().getClassName());
		shop.findViewById(R.id.CommentButton).performClick();
		assertEquals(LocalCommentActivity.class.getName(), Shop.next(shop).getComponent().getClassName());
		shop.findViewById(R.id.BlogButton).performClick();
		// Unlike the other tabs, the blog tab starts its screen only later, so the test polls; the
		// started URL must carry a service ticket.
		Shop.waitFor("space", () -> org.robolectric.Shadows.shadowOf(shop).peekNextStartedActivity() != null);
		Intent space = Shop.next(shop);
		assertEquals(MySpaceActivity.class.getName(), space.getComponent().getClassName());
		assertTrue(space.getStringExtra("_url"), space.getStringExtra("_url").contains("ticket=ST-"));
	}

	@Test
	public void logInFromTheLoggedOutPanel() throws Exception {
		// Replaces setUp's account with none, so the shop opens on its logged-out panel.
		Shop.install(null, null);
		BookShopActivity shop = Shop.open();
		assertEquals(View.VISIBLE, shop.findViewById(R.id.bookshop_login).getVisibility());
		shop.findViewById(R.id.bookshop_login_button).performClick();
		Dialog login = Shop.dialog();
		((EditText) login.findViewById(R.id.auth_login_username)).setText("10001");
		((EditText) login.findViewById(R.id.auth_login_password)).setText("123456");
		login.findViewById(R.id.auth_login_ok).performClick();
		// The login runs in the background; success shows as a dialog with a confirm button, found
		// by polling the latest dialog.
		Shop.waitFor("welcome", () -> Shop.dialog().findViewById(R.id.confirm_ok) != null);
		Shop.dialog().findViewById(R.id.confirm_ok).performClick();
		// Confirming starts a fresh shop and finishes this one; the new shop must come up in the
		// normal panel with all four covers.
		BookShopActivity home = (BookShopActivity) AppHost.startedBy(shop, 8000);
		assertEquals(View.VISIBLE, home.findViewById(R.id.bookshop_normal).getVisibility());
		assertEquals(4, ((LinearLayout) home.findViewById(R.id.bookshop_recommendBook)).getChildCount());
		assertTrue(shop.isFinishing());
	}
}
