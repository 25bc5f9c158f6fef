/*
 * Robolectric tests of the tab screens' menu entries and of the back-key exit question. setUp
 * resets the app with NetUi.freshApp and launches its first screen; each test opens the menu
 * there, taps one entry and checks the dialog, started intent or server request it leads to.
 * Entries needing the network run with an account saved but not logged in, so they must log in
 * themselves, and logins counts login requests in the stub server's log to show it happens once.
 * Started web screens are built from their intents, and their pages are fetched directly to check
 * the content.
 */
package com.fenbelix.gongfushaonv.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.webkit.WebView;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.BaseActivity;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.blog.WebViewActivity;
import com.fenbelix.gongfushaonv.bookComment.LocalCommentActivity;
import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.download.DownloadActivity;
import com.fenbelix.gongfushaonv.network.LoginManager;
import com.fenbelix.gongfushaonv.network.NetUi;
import com.fenbelix.gongfushaonv.network.NetworkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The menu of the tab screens: about, update, feedback, recommend, microblog settings, downloads, quit. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * The launched screen that hosts the menu in every test.
	 */
	private Activity recent;

	@Before
	public void setUp() throws Exception {
		NetUi.freshApp();
		recent = AppHost.launch();
	}

	private void menu(int id) {
		// Opens the menu on the launched screen and taps the entry with the given id.
		NetUi.tap(NetUi.menu(recent).findViewById(id));
	}

	private void saveAccount() {
		AppUtils.setByreadId(recent, "10001");
		// Stores the account without logging in; the password is saved as its AppUtils.md5 hash.
		AppUtils.setByreadPassword(recent, AppUtils.md5("123456"));
	}

	private static String fetch(String url) throws Exception {
		// Reads the page straight from its URL, since the shadowed WebView only records which URL
		// it was asked to load.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static long logins() {
		// Counts ticket-creation POSTs in the stub server's request log; each login makes one.
		return stubs.StubServer.requests().stream().filter(s -> s.startsWith("POST cas.reader-service.example/v1/tickets?")).count();
	}

	@Test
	public void aboutShowsTitleAndVersion() throws Exception {
		menu(R.id.menu_about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals("示例阅读Android版1.0", NetUi.text(about, R.id.text1));
		NetUi.tap(about.findViewById(R.id.closeButton));
		assertFalse(about.isShowing());
	}

	@Test
	public void updateNoticeAfterAutoLogin() throws Exception {
		saveAccount();
		menu(R.id.menu_update);
		Dialog notice = NetUi.dialogWith(R.id.confirm_content, "您当前是最新版本！");
		assertNotNull(notice);
		// The update check had to log in first, and did so exactly once.
		assertTrue(NetworkManager.getInstance(recent).isLoggedIn());
		assertEquals(1, logins());
		notice.findViewById(R.id.confirm_ok).performClick();
		// logged in now: the notice at once, without another login
		menu(R.id.menu_update);
		assertNotNull(NetUi.dialogWith(R.id.confirm_content, "您当前是最新版本！"));
		assertEquals(1, logins());
	}

	@Test
	public void feedbackOpensFeedbackPage() throws Exception {
		menu(R.id.menu_feedback);
		Intent intent = NetUi.started(recent);
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		Activity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView view = web.findViewById(R.id.WebView02);
		String url = "http://support.bookapp.example/feedback/android-feedback/";
		// The WebView is built from the started intent so its load of the feedback page can be
		// observed.
		assertNotNull(NetUi.waitFor(() -> url.equals(shadowOf(view).getLastLoadedUrl())));
		assertTrue(fetch(url).contains("意见反馈"));
	}

	@Test
	public void recommendOpensMessagingWithText() throws Exception {
		ComponentName sms = new ComponentName("com.example.sms", "com.example.sms.Compose");
		// The app's SMS intent resolves only if some activity is registered for SENDTO with the
		// smsto scheme.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(sms);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("smsto");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(sms, filter);
		// With activity checking on, starting an intent nothing resolves fails, so reaching the
		// menu's start proves the intent matches this filter.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		menu(R.id.menu_recommend);
		Intent intent = shadowOf(recent).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		// No recipient is given: the data is the bare scheme.
		assertEquals("smsto:", intent.getDataString());
		assertTrue(intent.getStringExtra("sms_body").endsWith("可以到http://m.bookapp.example直接下载。"));
	}

	@Test
	public void weiboSettingsOpensWithTicketAfterAutoLogin() throws Exception {
		saveAccount();
		menu(R.id.menu_put);
		Intent intent = NetUi.started(recent);
		assertNotNull(intent);
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		String url = intent.getStringExtra("url");
		// Both tickets must appear in the URL, showing the automatic login produced each of them.
		assertTrue(url, url.matches("http://read\\.[a-z]+\\.example/mobile/weibosetting\\?ticket=ST-.*&tgt=TGT-.*"));
		assertTrue(fetch(url).contains("test：微博未绑定"));
	}

	@Test
	public void downloadOpensDownloadList() throws Exception {
		menu(R.id.menu_download);
		assertEquals(DownloadActivity.class.getName(), NetUi.started(recent).getComponent().getClassName());
	}

	@Test
	public void quitLogsOutAndEveryScreenFinishes() throws Exception {
		saveAccount();
		// Logs in up front rather than through a menu entry, so the ticket to be deleted at logout
		// is known beforehand.
		new LoginManager(recent, new Handler()).autoLogin();
		assertNotNull(NetUi.waitFor(() -> NetworkManager.getInstance(recent).isLoggedIn()));
		String tgt = AppUtils.getServiceTicket(recent);
		// A second screen left stopped behind the first; after quitting, bringing it back must
		// finish it too.
		ActivityController<LocalCommentActivity> other = Robolectric.buildActivity(LocalCommentActivity.class).setup().pause().stop();
		// the back key asks; closing the question keeps the app
		NetUi.key(recent, android.view.KeyEvent.KEYCODE_BACK);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出吗？", NetUi.text(ask, R.id.tishi_content));
		NetUi.tap(ask.findViewById(R.id.tishi_button_close));
		assertFalse(ask.isShowing());
		assertFalse(recent.isFinishing());
		// the menu's quit: logout, then every screen finishes
		menu(R.id.menu_quithome);
		// Confirms the quit question.
		NetUi.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tishi_button_ok));
		assertNotNull(NetUi.waitFor(() -> recent.isFinishing()));
		assertTrue(BaseActivity.exitRequested);
		// Logout empties the stored ticket.
		assertEquals("", AppUtils.getServiceTicket(recent));
		// The stub logs each request with its status, so this shows the ticket was deleted on the
		// server.
		assertTrue(stubs.StubServer.requests().contains("DELETE cas.reader.example/v1/tickets/" + tgt + " -> 200"));
		other.restart().start().resume();
		assertTrue(other.get().isFinishing());
	}
}
