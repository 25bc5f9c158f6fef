/*
 * Robolectric tests for the web-backed screens. Each test starts from the recent-books screen
 * after NetUi.freshApp and a launch, with a saved account id and the MD5 of its password. The
 * tests click tab buttons and menu items, capture the started intent through NetUi.started, build
 * the target activity from it, and compare the WebView's last loaded URL. fetch then reads the
 * same URL to check that the served page names the account. They check that each page URL carries
 * a ticket and that a new login from the menu reloads the page with a fresh one.
 */
package com.fenbelix.gongfushaonv.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.bookComment.LocalCommentActivity;
import com.fenbelix.gongfushaonv.bookComment.NetCommentActivity;
import com.fenbelix.gongfushaonv.bookshop.BookShopActivity;
import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.db.UrlBuilder;
import com.fenbelix.gongfushaonv.download.DownloadActivity;
import com.fenbelix.gongfushaonv.download.DownloadItem;
import com.fenbelix.gongfushaonv.library.RecentActivity;
import com.fenbelix.gongfushaonv.network.NetUi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** My space (Blog tab), the net notes tab, and the in-app browser with its menu and book downloads. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
	/**
	 * The recent-books screen returned by launch. It is the starting point of the tests and the
	 * Context for stored settings.
	 */
	private Activity recent;

	@Before
	public void setUp() throws Exception {
		NetUi.freshApp();
		recent = AppHost.launch();
		// Stored only after launch, so the first start doesn't see them; the page URLs below
		// expect id 10001.
		AppUtils.setByreadId(recent, "10001");
		AppUtils.setByreadPassword(recent, AppUtils.md5("123456"));
	}

	private static String fetch(String url) throws Exception {
		// try-with-resources closes the stream even on failure, and the bytes are decoded as UTF-8
		// so the Chinese checks compare correctly.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Clicks the view and returns the class name of the screen it starts. */
	private static String opens(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		// NetUi.started may give null when the click started nothing, and opens then returns null
		// too.
		Intent next = NetUi.started(a);
		return next == null ? null : next.getComponent().getClassName();
	}

	private static String loaded(WebView view) {
		return shadowOf(view).getLastLoadedUrl();
	}

	@Test
	public void blogTabOpensMySpaceWithTicket() throws Exception {
		recent.findViewById(R.id.BlogButton).performClick();
		Intent intent = NetUi.started(recent);
		assertEquals(MySpaceActivity.class.getName(), intent.getComponent().getClassName());
		String url = intent.getStringExtra("_url");
		// The _url extra must carry the account id and a service ticket beginning ST-; the assert
		// message shows the URL on failure.
		assertTrue(url, url.startsWith("http://books.example/mobile/space/10001?ticket=ST-"));
		// The controller is kept so that a later intent can be delivered to this same activity
		// with newIntent.
		ActivityController<MySpaceActivity> controller = Robolectric.buildActivity(MySpaceActivity.class, intent).setup();
		MySpaceActivity space = controller.get();
		WebView view = space.findViewById(R.id.WebView01);
		assertEquals(url, loaded(view));
		// The served page must name the account, here with its id in brackets.
		assertTrue(fetch(url).contains("test（10001）"));
		// a link opens in the browser screen
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://books.example/mobile/book/1");
		// shouldOverrideUrlLoading starts another screen and passes the link in its url extra.
		assertEquals("http://books.example/mobile/book/1", NetUi.started(space).getStringExtra("url"));
		// the tab buttons
		assertEquals(RecentActivity.class.getName(), opens(space, R.id.ReaderButton));
		assertEquals(LocalCommentActivity.class.getName(), opens(space, R.id.CommentButton));
		assertEquals(BookShopActivity.class.getName(), opens(space, R.id.BookShopButton));
		BookShopActivity.isLoaded = false;
		space.findViewById(R.id.BlogButton).performClick();
		NetUi.idle();
		// Tapping the tab of the screen already shown must start nothing; NetUi.idle first lets
		// posted work run, so a late start would still be caught.
		assertNull(shadowOf(space).getNextStartedActivity());
		// a new login from this screen's menu shows the space page again, with the new ticket
		NetUi.tap(NetUi.menu(space).findViewById(R.id.menu_login));
		// OK on the newest dialog, the login one, then OK on the confirm dialog whose title reads
		// 登录成功.
		ShadowDialog.getLatestDialog().findViewById(R.id.auth_login_ok).performClick();
		NetUi.dialogWith(R.id.confirm_title, "登录成功").findViewById(R.id.confirm_ok).performClick();
		Intent again = NetUi.started(space);
		String url2 = again.getStringExtra("_url");
		// After the new login the URL starts from a different base address, but keeps the space
		// path, the id and the ST- ticket prefix.
		assertTrue(url2, url2.startsWith("http://portal.example/mobile/space/10001?ticket=ST-"));
		// newIntent hands the intent to the running activity, whose WebView must then load the new
		// URL.
		controller.newIntent(again);
		assertEquals(url2, loaded(view));
		assertTrue(fetch(url2).contains("test（10001）"));
	}

	@Test
	public void netNotesTabOpensNetCommentWithTicket() throws Exception {
		recent.findViewById(R.id.CommentButton).performClick();
		// The comment tab opens the local notes screen. It is built from the captured intent so
		// that its net button can be pressed.
		Activity local = Robolectric.buildActivity(LocalCommentActivity.class, NetUi.started(recent)).setup().get();
		local.findViewById(R.id.net_button).performClick();
		Intent intent = NetUi.started(local);
		assertEquals(NetCommentActivity.class.getName(), intent.getComponent().getClassName());
		String url = intent.getStringExtra("_url");
		assertTrue(url, url.startsWith("http://www.novelsite.example/mobile/notes/10001?ticket=ST-"));
		ActivityController<NetCommentActivity> controller = Robolectric.buildActivity(NetCommentActivity.class, intent).setup();
		Activity notes = controller.get();
		WebView view = notes.findViewById(R.id.WebView01);
		assertEquals(url, loaded(view));
		// The fetched notes page must name the account's excerpts.
		assertTrue(fetch(url).contains("test的书摘"));
		// a new login from this screen's menu shows the notes again, with the new ticket
		NetUi.tap(NetUi.menu(notes).findViewById(R.id.menu_login));
		ShadowDialog.getLatestDialog().findViewById(R.id.auth_login_ok).performClick();
		NetUi.dialogWith(R.id.confirm_title, "登录成功").findViewById(R.id.confirm_ok).performClick();
		Intent again = NetUi.started(notes);
		controller.newIntent(again);
		assertTrue(loaded(view).startsWith("http://www.novelsite.example/mobile/notes/10001?ticket=ST-"));
		// Together with the line above: the reload keeps the notes path and uses exactly the URL
		// from the new intent.
		assertEquals(again.getStringExtra("_url"), loaded(view));
		assertEquals(LocalCommentActivity.class.getName(), opens(notes, R.id.local_button));
		assertEquals(RecentActivity.class.getName(), opens(notes, R.id.ReaderButton));
		assertEquals(MySpaceActivity.class.getName(), opens(notes, R.id.BlogButton));
		// The net tab on the net notes screen starts nothing.
		assertNull(opens(notes, R.id.net_button));
	}

	@Test
	public void pageUrlWithoutStoredTicketGetsOne() throws Exception {
		// no ticket-granting ticket stored: the saved account gets one, and the page URL carries it
		String url = UrlBuilder.buildWapUrl("http://read.bookapp.example/mobile/weibosetting", recent);
		// No TGT was stored before buildWapUrl. Afterwards the stored one begins TGT- and sits in
		// the URL as a middle parameter, followed by &.
		String tgt = AppUtils.getServiceTicket(recent);
		assertTrue(url, tgt.startsWith("TGT-") && url.contains("&tgt=" + tgt + "&"));
		// The page served for that URL must name the account.
		assertTrue(fetch(url).contains("test：微博未绑定"));
	}

	@Test
	public void browserMenuAndDownloads() throws Exception {
		String page1 = "http://books.example/mobile/book/1", page2 = "http://books.example/mobile/book/2";
		Intent start = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", page1);
		ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, start).setup();
		WebViewActivity web = controller.get();
		WebView view = web.findViewById(R.id.WebView02);
		// Waits until the WebView has recorded page1 as loaded, before any history is built.
		assertNotNull(NetUi.waitFor(() -> page1.equals(loaded(view))));
		// Each page is pushed into the shadow's history by hand, which gives the menu's back and
		// forward two entries to move between.
		shadowOf(view).pushEntryToHistory(page1);
		// a plain link loads in place
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, page2);
		// Unlike a link on the space page, this one must start no screen; page2 shows in the same
		// view.
		assertNotNull(NetUi.waitFor(() -> page2.equals(loaded(view))));
		shadowOf(view).pushEntryToHistory(page2);
		// back and forward from the menu
		NetUi.tap(NetUi.menu(web).findViewById(R.id.webmenu_back));
		// Back must leave page1 current, and forward must bring page2 back.
		assertNotNull(NetUi.waitFor(() -> page1.equals(view.getUrl())));
		NetUi.tap(NetUi.menu(web).findViewById(R.id.webmenu_going));
		assertNotNull(NetUi.waitFor(() -> page2.equals(view.getUrl())));
		// feedback from the menu brings this screen forward with the feedback page
		NetUi.tap(NetUi.menu(web).findViewById(R.id.webmenu_feedback));
		Intent feedback = NetUi.started(web);
		// Masking keeps only that bit, so other flags on the intent don't affect the check.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, feedback.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Delivered to the running browser rather than building a new one, which must then load
		// the feedback page.
		controller.newIntent(feedback);
		assertNotNull(NetUi.waitFor(() -> "http://support.reader.example/feedback/android-feedback/".equals(loaded(view))));
		// the page's "download to the client" link starts the book download
		Matcher link = Pattern.compile("href=\"(http://portal\\.example/api/olread/sso/wap2client\\.j\\?[^\"]+)\"").matcher(fetch(page1));
		// group 1 is the href of the first link to the download endpoint found in page1's HTML.
		assertTrue(link.find());
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1));
		Intent download = NetUi.started(web);
		// Clicking that link must hand a DownloadItem to DownloadActivity under the "new" extra,
		// with the book's name, the txt extension, a file URL and a cover already saved to disk.
		assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
		DownloadItem item = (DownloadItem) download.getSerializableExtra("new");
		assertEquals("竹林听雨", item.name);
		assertEquals("txt", item.extension);
		assertTrue(item.url.startsWith("http://books.example/bookshop/file/"));
		assertTrue(new File(item.coverPath).isFile());
		// other downloads go the same way
		shadowOf(view).getDownloadListener().onDownloadStart("http://books.example/bookshop/file/book-2.txt", "",
				"attachment; filename=\"book-2.txt\"", "text/plain", 1234);
		// For a plain download, the name comes from the attachment file name without its extension
		// and the size from the content length, 1234.
		item = (DownloadItem) NetUi.started(web).getSerializableExtra("new");
		assertEquals("book-2", item.name);
		assertEquals(1234, item.size);
		// home closes the browser
		NetUi.tap(NetUi.menu(web).findViewById(R.id.webmenu_home));
		// Home finishes the browser instead of starting a screen.
		assertTrue(web.isFinishing());
	}
}
