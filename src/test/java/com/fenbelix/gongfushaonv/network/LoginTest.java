/*
 * Each test starts from NetUi.freshApp() and the Recent screen. It then signs in either through
 * the menu or through a LoginManager given a Handler that records each message's what. An account
 * is saved as an id plus the md5 of its password, which is what saveAccount writes and what a
 * successful login stores. Server replies come from other threads, so the tests wait for dialogs
 * with NetUi.dialogWith or NetUi.waitFor and drain the main looper with NetUi.idle before checking
 * results.
 */
package com.fenbelix.gongfushaonv.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.db.UrlBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sign-in from the menu (LoginDialog), its field rules, the saved account, and the -9999/-9998 contract. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * The Recent activity, used as the context for the menu, LoginManager and the saved account.
	 */
	private Activity recent;

	@Before
	public void setUp() throws Exception {
		NetUi.freshApp();
		recent = AppHost.launch();
	}

	@Test
	public void menuLoginWelcomesAndLogsIn() throws Exception {
		NetUi.tap(NetUi.menu(recent).findViewById(R.id.menu_login));
		Dialog login = ShadowDialog.getLatestDialog();
		// After a fresh start no account is saved, so the user field is empty.
		assertEquals("", ((EditText) login.findViewById(R.id.auth_login_username)).getText().toString());
		((EditText) login.findViewById(R.id.auth_login_username)).setText("10001");
		((EditText) login.findViewById(R.id.auth_login_password)).setText("123456");
		login.findViewById(R.id.auth_login_ok).performClick();
		Dialog welcome = NetUi.dialogWith(R.id.confirm_title, "登录成功");
		assertNotNull(welcome);
		assertTrue(NetUi.text(welcome, R.id.confirm_content).contains("test(10001)"));
		welcome.findViewById(R.id.confirm_ok).performClick();
		// Runs the work queued by closing the welcome dialog before the saved account is read.
		NetUi.idle();
		assertEquals("10001", AppUtils.getByreadId(recent));
		// The password is stored as its md5, not as typed.
		assertEquals(AppUtils.md5("123456"), AppUtils.getByreadPassword(recent));
		assertTrue(NetworkManager.getInstance(recent).isLoggedIn());
	}

	@Test
	public void savedAccountPrefilledAndWrongPasswordShowsReasonOnce() throws Exception {
		saveAccount(recent, "10001", "123456");
		NetUi.tap(NetUi.menu(recent).findViewById(R.id.menu_login));
		Dialog login = ShadowDialog.getLatestDialog();
		EditText password = login.findViewById(R.id.auth_login_password);
		assertEquals("10001", ((EditText) login.findViewById(R.id.auth_login_username)).getText().toString());
		// A saved password shows as this placeholder, not as the md5 or the plain text.
		assertEquals("_XIAOKE_", password.getText().toString());
		password.setText("654321");
		login.findViewById(R.id.auth_login_ok).performClick();
		Dialog reason = NetUi.dialogWith(R.id.confirm_content, "密码错误，请重新输入");
		assertNotNull(reason);
		// The wait and drain give a second dialog or toast time to appear; assertSame and the zero
		// toast count show that none did.
		Thread.sleep(300);
		NetUi.idle();
		assertSame(reason, ShadowDialog.getLatestDialog());
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(login.isShowing());
		// the placeholder left as it is signs in with the saved md5
		reason.findViewById(R.id.confirm_ok).performClick();
		// Leaving the placeholder unchanged signs in with the saved md5, so the earlier wrong
		// attempt did not overwrite it.
		password.setText("_XIAOKE_");
		login.findViewById(R.id.auth_login_ok).performClick();
		assertNotNull(NetUi.dialogWith(R.id.confirm_title, "登录成功"));
	}

	@Test
	public void fieldChecksAndResultContract() throws Exception {
		List<Integer> results = new ArrayList<>();
		// Records each message's what on the main looper; results are read only after idle or
		// waitFor has run the looper.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				results.add(msg.what);
			}
		};
		new LoginManager(recent, handler).showLoginDialog();
		Dialog login = ShadowDialog.getLatestDialog();
		EditText user = login.findViewById(R.id.auth_login_username), password = login.findViewById(R.id.auth_login_password);
		// An empty id, an empty password, or both give the same toast.
		for (String[] c : new String[][] { { "", "" }, { "10001", "" }, { "", "123456" } }) {
			user.setText(c[0]);
			password.setText(c[1]);
			login.findViewById(R.id.auth_login_ok).performClick();
			assertEquals("百阅号和密码不能为空", ShadowToast.getTextOfLatestToast());
		}
		// None of the three cases sent a request.
		assertTrue(stubs.StubServer.requests().isEmpty());
		login.findViewById(R.id.auth_login_cancel).performClick();
		NetUi.idle();
		assertFalse(login.isShowing());
		// Cancelling sends -9998 exactly once.
		assertEquals(Arrays.asList(-9998), results);
		// success reaches the handler once the welcome dialog is closed
		new LoginManager(recent, handler).showLoginDialog();
		login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.auth_login_username)).setText("10001");
		((EditText) login.findViewById(R.id.auth_login_password)).setText("123456");
		login.findViewById(R.id.auth_login_ok).performClick();
		Dialog welcome = NetUi.dialogWith(R.id.confirm_title, "登录成功");
		// Still only the -9998; the success result waits until the welcome dialog is closed.
		assertEquals(1, results.size());
		welcome.findViewById(R.id.confirm_ok).performClick();
		NetUi.idle();
		assertEquals(Arrays.asList(-9998, -9999), results);
		// After login, built URLs carry the account id as the byid parameter.
		assertTrue(UrlBuilder.buildUrl("http://books.example/").contains("&byid=10001&"));
	}

	@Test
	public void autoLoginUsesSavedAccountElseAsks() throws Exception {
		List<Integer> results = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				results.add(msg.what);
			}
		};
		// no saved account: the login dialog
		new LoginManager(recent, handler).autoLogin();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.auth_login_username));
		// saved account: silently, with a progress dialog, then -9999
		saveAccount(recent, "10001", "123456");
		new LoginManager(recent, handler).autoLogin();
		Dialog progress = ShadowDialog.getLatestDialog();
		NetUi.idle();
		assertEquals("自动登录中...", NetUi.text(progress, R.id.loading_text));
		// waitFor gives null after its timeout, so a non-null value means -9999 arrived.
		assertNotNull(NetUi.waitFor(() -> results.contains(-9999)));
		assertTrue(NetworkManager.getInstance(recent).isLoggedIn());
		assertFalse(progress.isShowing());
		// Back on the progress dialog cancels: -9998, and no later result
		AppUtils.setServiceTicket(recent, "");
		new LoginManager(recent, handler).autoLogin();
		progress = ShadowDialog.getLatestDialog();
		progress.onBackPressed();
		NetUi.idle();
		// 1.5 s lets a late reply arrive; results must still end with one -9998, and no new dialog
		// may appear.
		Thread.sleep(1500);
		NetUi.idle();
		assertEquals(Arrays.asList(-9999, -9998), results);
		assertSame(progress, ShadowDialog.getLatestDialog());
		// a saved password the server refuses: the login dialog
		saveAccount(recent, "10001", "654321");
		new LoginManager(recent, handler).autoLogin();
		assertNotNull(NetUi.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.auth_login_username)));
		// A refused saved password adds no result, so the list stays at two.
		assertEquals(2, results.size());
	}

	/**
	 * Writes the account the same way a successful login stores it: the id and the md5 of the
	 * password.
	 */
	private static void saveAccount(Activity a, String id, String password) {
		AppUtils.setByreadId(a, id);
		AppUtils.setByreadPassword(a, AppUtils.md5(password));
	}
}
