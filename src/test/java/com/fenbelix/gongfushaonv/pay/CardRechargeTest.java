/*
 * Tests card recharge from the recharge list down to the billing request sent to StubServer.
 * openCard walks the recharge list and the card list to the first card's entry screen. send taps
 * OK and polls until a toast shows up, and cardRequests counts the card requests the stub has
 * logged. The stub is reset before each test, so request counts and balances start fresh.
 */
package com.fenbelix.gongfushaonv.pay;

import static com.fenbelix.gongfushaonv.pay.RechargeMethodsTest.RECHARGE;
import static com.fenbelix.gongfushaonv.pay.RechargeMethodsTest.logIn;
import static com.fenbelix.gongfushaonv.pay.RechargeMethodsTest.openRecharge;
import static com.fenbelix.gongfushaonv.pay.RechargeMethodsTest.rows;
import static com.fenbelix.gongfushaonv.pay.RechargeMethodsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.db.UrlBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.StubServer;

/** Card recharge (job 20): card types, then number and password sent to the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class CardRechargeTest {

	@Before
	public void setUp() throws Exception {
		// The stub server must be started and reset before UrlBuilder.init, so that every test
		// begins with an empty request log.
		AppHost.install();
		StubServer.start();
		StubServer.reset();
		UrlBuilder.init(RuntimeEnvironment.getApplication());
	}

	/** The card entry screen of the first card type, reached through the recharge and card lists. */
	static CardSendActivity openCard() throws Exception {
		PayMainActivity pay = openRecharge(RECHARGE);
		// Row 1 of the recharge list is the card way. The card list must offer exactly the two
		// card types, and the first one is opened.
		CardActivity cards = (CardActivity) tap(pay, pay.listView, 1);
		assertEquals("神州行充值卡|联通一卡充", rows(cards.listView));
		return (CardSendActivity) tap(cards, cards.listView, 0);
	}

	/** Taps OK and lets SendCardTask run until its loading dialog is gone; returns the toast. */
	static String send(CardSendActivity card) throws Exception {
		// Resetting first makes a null toast mean that nothing has been shown yet for this tap.
		ShadowToast.reset();
		card.okButton.performClick();
		// Polls for up to 10 s, sleeping 30 ms and idling the main looper each round so the task's
		// posted result can run. If time runs out it returns null.
		long end = System.currentTimeMillis() + 10000;
		while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
			Thread.sleep(30);
			ShadowLooper.idleMainLooper();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Counts only the logged requests to /cardrecharge.j, so a rejected form can be shown to send
	 * nothing.
	 */
	static int cardRequests() {
		int n = 0;
		for (String r : StubServer.requests())
			n += r.contains("/cardrecharge.j") ? 1 : 0;
		return n;
	}

	@Test
	public void cardIsSentAndTheBalanceStays() throws Exception {
		logIn("10001", "123456");
		CardSendActivity card = openCard();
		assertEquals("神州行充值卡", card.titleText.getText().toString());
		card.numberInput.setText("12345678901234567");
		card.passInput.setText("a>?~x");
		AppHost.screenshot(card, "pay-card-send");
		assertEquals("充值信息发送成功", send(card));
		assertTrue(card.isFinishing());
		String sent = StubServer.requests().stream().filter(r -> r.contains("/cardrecharge.j")).findFirst().get();
		// The logged request ends with "-> 200", the stub's response status, and carries the card
		// type and amount as plain query fields.
		assertTrue(sent, sent.contains("card=1&number=") && sent.contains("&recharge=szx&rechargenum=50") && sent.endsWith("-> 200"));
		assertEquals("12345678901234567", field(sent, "number"));
		// The punctuation in the password comes back unchanged after the Base64 decode in field.
		assertEquals("a>?~x", field(sent, "password"));
		// A sent card does not change the account's balance on the stub.
		assertEquals(0, StubServer.balance("10001"));
	}

	/** Both fields are needed (a cleared field counts as empty); logged out, the server refuses and the screen stays. */
	@Test
	public void cardNeedsBothFieldsAndAnAccount() throws Exception {
		CardSendActivity card = openCard();
		assertEquals("卡号和密码都不能为空", send(card));
		card.numberInput.setText("123456");
		assertEquals("卡号和密码都不能为空", send(card));
		card.passInput.setText("654321");
		card.numberInput.setText("");
		assertEquals("卡号和密码都不能为空", send(card));
		// None of the three rejected forms reached the server.
		assertEquals(0, cardRequests());
		card.numberInput.setText("123456");
		// With both fields filled but no login, the request goes out, the server refuses it, and
		// the screen stays open.
		assertEquals("充值信息发送失败，请稍后重试", send(card));
		assertEquals(1, cardRequests());
		assertFalse(card.isFinishing());
	}

	/**
	 * Takes the first "name=" query field up to the next '&', Base64-URL-decodes it and reads it
	 * as UTF-8. For example "number=MTIz" gives "123". The assertion fails if the field is
	 * missing.
	 */
	private static String field(String request, String name) {
		Matcher m = Pattern.compile("[?&]" + name + "=([^&]*)").matcher(request);
		assertTrue(request, m.find());
		return new String(Base64.getUrlDecoder().decode(m.group(1)), StandardCharsets.UTF_8);
	}
}
