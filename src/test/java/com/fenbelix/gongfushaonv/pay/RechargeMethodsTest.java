/*
 * Tests the recharge entry screen and the SMS and other-way screens it leads to, all fed by
 * StubServer. The static helpers are shared with CardRechargeTest: logIn stores an account,
 * openRecharge builds PayMainActivity and waits for its list, rows flattens a list's texts, and
 * tap starts the screen a row leads to. Each test resets the stub first, and several go on to
 * check the intent a screen sends, such as the SMS compose intent.
 */
package com.fenbelix.gongfushaonv.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.db.UrlBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** Recharge (job 18), SMS (job 19) and other ways (job 21), from the VIP buy check's recharge prompt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class RechargeMethodsTest {
	/** The buy check's "recharge" URL, which ChapterPayCallback passes as the "url" extra. */
	static final String RECHARGE = "http://recharge.example/api/olread/sso/recharge.j";

	@Before
	public void setUp() throws Exception {
		// Resets the stub and rebuilds UrlBuilder so that no account or request log carries over
		// from an earlier test.
		AppHost.install();
		StubServer.start();
		StubServer.reset();
		UrlBuilder.init(RuntimeEnvironment.getApplication());
	}

	/** Saves the account as a login does (LoginManager, then UrlBuilder.init on its result). */
	static void logIn(String id, String password) {
		// Stores the id, the MD5 of the password and a "TGT-" ticket, then calls UrlBuilder.init
		// so it reads the new account.
		Application app = RuntimeEnvironment.getApplication();
		AppUtils.setByreadId(app, id);
		AppUtils.setByreadPassword(app, AppUtils.md5(password));
		AppUtils.setServiceTicket(app, "TGT-" + id);
		UrlBuilder.init(app);
	}

	/** Opens the recharge screen as the recharge prompt does and waits until its list is loaded. */
	static PayMainActivity openRecharge(String url) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayMainActivity.class).putExtra("url", url);
		// The recharge URL goes in as the "url" extra, and setup() runs the activity through to
		// resume.
		PayMainActivity pay = Robolectric.buildActivity(PayMainActivity.class, intent).setup().get();
		// Polls for up to 10 s until the loading view hides, idling the main looper so the
		// loader's result can be posted. The GONE assertion fails on a timeout.
		long end = System.currentTimeMillis() + 10000;
		while (pay.loadingView.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
			Thread.sleep(30);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(View.GONE, pay.loadingView.getVisibility());
		return pay;
	}

	/**
	 * Joins the row texts with "|". Each row is built fresh with getView(i, null, list), so rows
	 * off screen count too. SMS rows use a different title id, which is tried next, and a list
	 * with no adapter gives "".
	 */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			TextView t = row.findViewById(R.id.pay_list_item_text);
			if (t == null)
				t = row.findViewById(R.id.pay_sms_item_title);
			sb.append(sb.length() > 0 ? "|" : "").append(t.getText());
		}
		return sb.toString();
	}

	/** Taps row i and builds the screen the tap started. */
	static Activity tap(Activity from, ListView list, int i) throws Exception {
		// Clicks row i, then builds the activity named in the intent that the click started. If
		// the click started no activity, the intent is null and this throws.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
	}

	@Test
	public void listsTheRechargeMethodsTheServerSends() throws Exception {
		PayMainActivity pay = openRecharge(RECHARGE);
		// The list is exactly the five methods the stub server returns, in its order.
		assertEquals("短信充值|充值卡充值|支付宝充值|银行转账|客服充值", rows(pay.listView));
		assertEquals("星云充值", pay.titleText.getText().toString());
		AppHost.screenshot(pay, "pay-main");
	}

	@Test
	public void smsItemOpensComposeWithTheAccountId() throws Exception {
		logIn("10001", "123456");
		PayMainActivity pay = openRecharge(RECHARGE);
		SmsActivity sms = (SmsActivity) tap(pay, pay.listView, 0);
		assertEquals("短信充值 2元|短信充值 5元", rows(sms.listView));
		View row = sms.listView.getAdapter().getView(1, null, sms.listView);
		row.findViewById(R.id.pay_sms_item_icon).performClick();
		Intent compose = Shadows.shadowOf(sms).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, compose.getAction());
		// Row 1 is the 5-yuan item. Its icon opens an SMS compose to the stub's number, with a
		// body made of "CZ5#" and the account id.
		assertEquals("smsto:10669999", compose.getDataString());
		assertEquals("CZ5#10001", compose.getStringExtra("sms_body"));
		AppHost.screenshot(sms, "pay-sms");
	}

	/** The icon of a recycled row sends the item it now shows; tapping the row itself sends nothing. */
	@Test
	public void smsRowsRebindTheirIcon() throws Exception {
		logIn("10002", "taohua2024");
		PayMainActivity pay = openRecharge(RECHARGE);
		SmsActivity sms = (SmsActivity) tap(pay, pay.listView, 0);
		ListAdapter a = sms.listView.getAdapter();
		// Row 0's view is handed in as the convert view for row 1, so the recycled view must be
		// rebound to row 1's item.
		View row = a.getView(1, a.getView(0, null, sms.listView), sms.listView);
		sms.listView.performItemClick(row, 1, 1);
		// A tap on the row itself starts no activity; only the icon sends.
		assertNull(Shadows.shadowOf(sms).getNextStartedActivity());
		row.findViewById(R.id.pay_sms_item_icon).performClick();
		assertEquals("CZ5#10002", Shadows.shadowOf(sms).getNextStartedActivity().getStringExtra("sms_body"));
	}

	@Test
	public void otherWayShowsItsTitleAndText() throws Exception {
		PayMainActivity pay = openRecharge(RECHARGE);
		OtherActivity other = (OtherActivity) tap(pay, pay.listView, 3);
		assertEquals("银行转账", other.titleText.getText().toString());
		assertEquals("请转账至本站对公账户，附言填写您的阅读帐号，到账后一个工作日内处理。",
				((TextView) other.findViewById(R.id.pay_other_content)).getText().toString());
	}

	/** A failed load ends the loading text with an empty list; without a connection it also says so. */
	@Test
	public void failedLoadLeavesAnEmptyList() throws Exception {
		// An unknown path on the stub host leaves the list empty with no toast. An unreachable
		// host also leaves it empty, but shows the network error toast.
		assertEquals("", rows(openRecharge("http://recharge.example/api/olread/sso/none.j").listView));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("", rows(openRecharge("http://nohost.invalid/recharge.j").listView));
		assertEquals("网络连接异常，加载充值信息失败", ShadowToast.getTextOfLatestToast());
	}
}
