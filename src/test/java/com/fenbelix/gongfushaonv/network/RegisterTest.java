/*
 * Registers from the login dialog: the nickname and password rules, the captcha step, and the
 * server's answer. The captcha dialog runs on its own looper thread, so its views are driven
 * through NetUi.onDialogThread, while the register dialog is driven directly and then the main
 * looper is drained. captchaLoads counts captcha requests recorded by the test server. One test
 * follows the success path to a logged-in new account; the other checks the rules that stop the
 * form before any request and a nickname the server refuses.
 */
package com.fenbelix.gongfushaonv.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register from the login dialog: the field rules, the captcha step, then logged in as the new account. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	private Activity recent;

	@Before
	public void setUp() throws Exception {
		NetUi.freshApp();
		recent = AppHost.launch();
	}

	/**
	 * Opens the menu, taps login, then the register button in the login dialog, and returns the
	 * register dialog that button shows.
	 */
	private Dialog registerDialog() {
		NetUi.tap(NetUi.menu(recent).findViewById(R.id.menu_login));
		ShadowDialog.getLatestDialog().findViewById(R.id.auth_login_reg).performClick();
		NetUi.idle();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Fills all three fields and submits; one dialog can be reused across cases because the fields
	 * are overwritten each time.
	 */
	private static void fill(Dialog reg, String nick, String pwd1, String pwd2) {
		((EditText) reg.findViewById(R.id.auth_reg_nickname)).setText(nick);
		((EditText) reg.findViewById(R.id.auth_reg_password1)).setText(pwd1);
		((EditText) reg.findViewById(R.id.auth_reg_password2)).setText(pwd2);
		reg.findViewById(R.id.auth_reg_ok).performClick();
		NetUi.idle();
	}

	private static void enterCode(Dialog code) throws InterruptedException {
		// Typing and confirming both run on the captcha dialog's thread, as a user's input would.
		NetUi.onDialogThread(code, () -> {
			((EditText) code.findViewById(R.id.auth_code_input)).setText("3729");
			code.findViewById(R.id.auth_code_ok).performClick();
		});
	}

	private static long captchaLoads() {
		// Counts requests whose text contains the captcha path, so each image load adds one.
		return stubs.StubServer.requests().stream().filter(s -> s.contains("/v1/captcha?")).count();
	}

	@Test
	public void registerWithCaptchaLogsInAsNewAccount() throws Exception {
		fill(registerDialog(), "小明", "abc123", "abc123");
		Dialog code = NetUi.dialogWith(R.id.auth_code_title, "验证码");
		assertNotNull(code);
		ImageView image = code.findViewById(R.id.auth_code_image);
		// The first image has loaded as a bitmap when the dialog shows.
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		assertEquals(1, captchaLoads());
		NetUi.onDialogThread(code, () -> code.findViewById(R.id.auth_code_change).performClick());
		// The change button loads a new image, bringing the count to 2.
		assertEquals(2, captchaLoads());
		NetUi.onDialogThread(code, () -> code.findViewById(R.id.auth_code_ok).performClick());
		// Confirming with an empty code gives this toast.
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		enterCode(code);
		Dialog done = NetUi.dialogWith(R.id.confirm_title, "注册成功");
		assertNotNull(done);
		// The success message names the new account id.
		assertTrue(NetUi.text(done, R.id.confirm_content).contains("10003"));
		done.findViewById(R.id.confirm_ok).performClick();
		NetUi.idle();
		assertEquals("10003", AppUtils.getByreadId(recent));
		assertTrue(NetworkManager.getInstance(recent).isLoggedIn());
	}

	@Test
	public void registerRulesAndRefusal() throws Exception {
		Dialog reg = registerDialog();
		// In order: empty nickname, an 11-character nickname over the 10 allowed, empty passwords,
		// mismatched passwords, 5 characters under the 6 needed, and 16 characters over the 15
		// allowed.
		String[][] cases = { { "", "abc123", "abc123", "昵称不能为空" },
				{ "一二三四五六七八九十一", "abc123", "abc123", "昵称为10个以内的数字、字母或汉字组合" },
				{ "小明", "", "", "密码不能为空" }, { "小明", "abc123", "abc124", "两次输入的密码不一致" },
				{ "小明", "abc12", "abc12", "密码为6到15位的字母数字组合" },
				{ "小明", "abcdefghij123456", "abcdefghij123456", "密码为6到15位的字母数字组合" } };
		for (String[] c : cases) {
			fill(reg, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// Every rule case is refused before any request is made.
		assertTrue(stubs.StubServer.requests().isEmpty());
		// a nickname already taken: the server's reason, and the register dialog stays for a retry
		fill(reg, "test", "abc123", "abc123");
		Dialog code = NetUi.dialogWith(R.id.auth_code_title, "验证码");
		enterCode(code);
		assertNotNull(NetUi.dialogWith(R.id.confirm_content, "该昵称已被使用，请换一个"));
		assertTrue(reg.isShowing());
		// After the refusal the service ticket is still empty, so no login took place.
		assertEquals("", AppUtils.getServiceTicket(recent));
	}
}
