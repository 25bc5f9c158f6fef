/*
 * Robolectric tests of buying and downloading a VIP book's chapter bundles, each starting from the
 * bundle list reached through the first recommended cover's info page. The stub server holds the
 * account balance; tests set it and read it back to show a bundle is charged exactly once and only
 * when the balance covers it. The helpers build row views from the adapter and wait for the app's
 * prompt dialog or toast before checking, since loading, buying and downloading all finish
 * asynchronously.
 */
package com.fenbelix.gongfushaonv.bookshop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.download.DownloadActivity;
import com.fenbelix.gongfushaonv.pay.PayMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class VipBookTest {
	/**
	 * The bundle list screen under test, set in setUp.
	 */
	VIPBookListActivity vip;
	ListView rows;

	@Before
	public void setUp() throws Exception {
		Shop.install("10001", "123456");
		BookShopActivity shop = Shop.open();
		// the first recommended cover is the VIP book 星港来信: 4 bundles, 3 a page
		LinearLayout covers = shop.findViewById(R.id.bookshop_recommendBook);
		BookInfoActivity info = (BookInfoActivity) Shop.clickAndOpen(shop, covers.getChildAt(0));
		// The second image on the info screen opens the bundle list for this book.
		vip = (VIPBookListActivity) Shop.clickAndOpen(info, info.findViewById(R.id.search_book_info_img02));
		rows = vip.findViewById(R.id.vip_book_listview);
	}

	String row(int i, int id) {
		// Builds a fresh view from the adapter rather than reading the ListView's children, so any
		// position can be read and the text follows the adapter's current data.
		return ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(id)).getText().toString();
	}

	void tap(int i) {
		// Passes i as both position and id, the same arguments a real tap on row i delivers to the
		// click listener.
		rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
	}

	/** Waits for the prompt and checks its text. */
	static Dialog prompt(String text) throws Exception {
		// Requiring the prompt's content view skips any other kind of dialog that is still the
		// latest one.
		Shop.waitFor("prompt", () -> Shop.dialog() != null && Shop.dialog().isShowing()
				&& Shop.dialog().findViewById(R.id.tishi_content) != null);
		Dialog prompt = Shop.dialog();
		assertEquals(text, ((TextView) prompt.findViewById(R.id.tishi_content)).getText().toString());
		return prompt;
	}

	static void confirm(String text) throws Exception {
		Shop.touch(prompt(text).findViewById(R.id.tishi_button_ok));
	}

	static void assertDownloaded(String name, String stubFile) throws Exception {
		File file = new File("/sdcard/byread/" + name);
		// The completion toast marks the file as finished; only then are its bytes compared with
		// the stub's source file.
		Shop.waitFor(name, () -> "下载完成，成功添加到本地书库".equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/books/" + stubFile)), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void bundleListLoadsMore() throws Exception {
		assertEquals(4, rows.getAdapter().getCount());
		assertEquals("第一章至第二章", row(0, R.id.text));
		assertEquals("5宝", row(1, R.id.price));
		// Three bundles fill a page, so the fourth row is the load-more entry, not a bundle.
		assertEquals("查 看 更 多...", row(3, R.id.text));
		AppHost.screenshot(vip, "vip");
		tap(3);
		// The count is four both before and after loading, so the wait also requires the fourth
		// entry itself to have changed.
		Shop.waitFor("more", () -> vip.books.size() == 4 && !"666".equals(((java.util.Map) vip.books.get(3)).get("size")));
		assertEquals(4, rows.getAdapter().getCount());
		assertEquals("第七章至第八章", row(3, R.id.text));
		// The next page must be asked for starting at index 3, after the three bundles already
		// shown.
		assertTrue(StubServer.requests().stream().anyMatch(r -> r.contains("chapmixlist?bookid=3&first_itm_idx=3")));
	}

	@Test
	public void freeBundleDownloadsAtOnce() throws Exception {
		new File("/sdcard/byread/第一章至第二章.txt").delete();
		tap(0);
		// A free bundle skips the price prompt and opens the download screen directly.
		DownloadActivity downloads = (DownloadActivity) AppHost.startedBy(vip, 8000);
		assertDownloaded("第一章至第二章.txt", "vip-3-1.txt");
	}

	@Test
	public void unpaidBundleLeadsToRecharge() throws Exception {
		tap(1);
		// Balance 0 against a price of 5: the prompt offers recharge instead of purchase.
		confirm("您的百阅宝余额为0百阅宝，购买本合辑需要花费5百阅宝，余额不足是否充值？");
		Intent pay = Shop.next(vip);
		assertEquals(PayMainActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("http://recharge.example/api/olread/sso/recharge.j", pay.getStringExtra("url"));
		// Going to recharge charges nothing.
		assertEquals(0, StubServer.balance("10001"));
	}

	@Test
	public void bundleBoughtWithABalanceDownloads() throws Exception {
		new File("/sdcard/byread/第三章至第四章.txt").delete();
		StubServer.setBalance("10001", 12);
		tap(1);
		confirm("您的百阅宝余额为12百阅宝，购买本合辑需要花费5百阅宝，是否确认购买？");
		// 12 - 5 = 7: the success prompt reports the new balance, which the server must hold too.
		confirm("购买成功，您的百阅宝余额为7百阅宝");
		AppHost.startedBy(vip, 8000);
		assertDownloaded("第三章至第四章.txt", "vip-3-2.txt");
		assertEquals(7, StubServer.balance("10001"));

		// bought: the check answers cost 0 and the file is fetched at once, here refused as already there
		tap(1);
		Shop.waitFor("owned", () -> "该文件已经下载过".equals(ShadowToast.getTextOfLatestToast()));
		// The second tap charges nothing more.
		assertEquals(7, StubServer.balance("10001"));
	}

	@Test
	public void purchaseRefusedWhenTheBalanceNoLongerCoversIt() throws Exception {
		StubServer.setBalance("10001", 5);
		tap(2);
		Dialog buy = prompt("您的百阅宝余额为5百阅宝，购买本合辑需要花费5百阅宝，是否确认购买？");
		// The balance drops to 4 after the prompt has shown 5, so the server must refuse at
		// confirmation time.
		StubServer.setBalance("10001", 4);
		Shop.touch(buy.findViewById(R.id.tishi_button_ok));
		Shop.waitFor("refusal", () -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, StubServer.balance("10001"));
		// Null here means the refusal started no other screen.
		assertEquals(null, Shop.next(vip));
	}
}
