/*
 * Robolectric tests of the download screen and its list. Each download is started as the shop
 * starts one, by launching DownloadActivity with a DownloadItem in the "new" extra, and rows are
 * read back through the adapter in newest-first order. Files are written under /sdcard/byread and
 * compared with the stub's source files or with bodies served by a local HttpServer, which a test
 * stores in big and tearDown stops. Those servers send 10240 bytes and then hold the response on a
 * latch, so a test can pause, resume or delete a download at a known point. The checks see state 1
 * on a new item, 2 paused, 3 complete and 4 failed, each with its own icon.
 */
package com.fenbelix.gongfushaonv.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.bookshop.BookShopActivity;
import com.fenbelix.gongfushaonv.bookshop.Shop;
import com.fenbelix.gongfushaonv.reader.LocalBookReader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class DownloadManagerTest {
	/**
	 * Base URL of the stub server's book files.
	 */
	static final String FILES = "http://books.example/bookshop/file/";
	/**
	 * A per-test local server; it stays null unless the test starts one, hence the null check in
	 * tearDown.
	 */
	HttpServer big;
	/**
	 * Range headers seen by the resumable server, in order; the server's thread adds to the list
	 * while the test thread reads it.
	 */
	final List<String> ranges = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		Shop.install("10001", "123456");
	}

	@After
	public void tearDown() {
		if (big != null)
			big.stop(0);
	}

	/** A download started as the shop's screens start one: DownloadActivity with the item as "new". */
	static DownloadActivity start(String name, String url) {
		// Removes a file left by an earlier run so it cannot take the place of this download's
		// output.
		new File("/sdcard/byread/" + name + ".txt").delete();
		DownloadItem item = new DownloadItem();
		item.name = name;
		item.author = "作者";
		item.extension = "txt";
		item.url = url;
		item.state = 1;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class).putExtra("new", item);
		// Each call builds a new activity, and its list shows every download started so far.
		return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
	}

	static DownloadItem row(DownloadActivity a, int i) {
		return (DownloadItem) ((ListView) a.findViewById(R.id.DownloadListView)).getAdapter().getItem(i);
	}

	/** Taps row i, then item `action` of the menu it opens (0 open, 1 start, 2 pause, 3 delete). */
	static void menu(DownloadActivity a, int i, int action) {
		ListView list = a.findViewById(R.id.DownloadListView);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		// The row tap opens a dialog whose own list holds the actions.
		ListView items = Shop.dialog().findViewById(R.id.dialogListView);
		items.performItemClick(items.getAdapter().getView(action, null, items), action, action);
	}

	static int icon(DownloadActivity a, int i) {
		ListView list = a.findViewById(R.id.DownloadListView);
		// Yields the resource id the icon's background was created from, so a state is checked by
		// its drawable rather than by pixels.
		return shadowOf(list.getAdapter().getView(i, null, list).findViewById(R.id.download_icon).getBackground()).getCreatedFromResId();
	}

	@Test
	public void menuListsDownloadsWithStatesAndOpensAFinishedBook() throws Exception {
		BookShopActivity shop = Shop.open();
		start("小镇面馆", FILES + "book-2.txt");
		Shop.waitFor("done", () -> "下载完成，成功添加到本地书库".equals(ShadowToast.getTextOfLatestToast()));
		// Keeps the two start times apart so the newest-first order checked below is fixed.
		Thread.sleep(5);
		start("不存在", FILES + "none.txt");
		Shop.waitFor("error", () -> "连接异常，错误代码：404".equals(ShadowToast.getTextOfLatestToast()));

		// menu key on the shop, then 下载
		shop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		Shop.touch(Shop.dialog().findViewById(R.id.menu_download));
		DownloadActivity list = (DownloadActivity) AppHost.startedBy(shop, 1000);
		AppHost.screenshot(list, "download-states");
		assertEquals(2, ((ListView) list.findViewById(R.id.DownloadListView)).getCount());
		// Newest first: the failed download is row 0 and the finished one row 1.
		assertEquals(4, row(list, 0).state);
		assertEquals(R.drawable.download_error, icon(list, 0));
		assertEquals(3, row(list, 1).state);
		assertEquals(R.drawable.download_complete, icon(list, 1));
		assertEquals("100.0%", ((TextView) ((ListView) list.findViewById(R.id.DownloadListView)).getAdapter()
				.getView(1, null, null).findViewById(R.id.download_percent)).getText().toString());

		// Action 0 opens the finished book in the reader, passing the file path in the bkintro
		// bundle.
		menu(list, 1, 0);
		Intent read = Shop.next(list);
		assertEquals(LocalBookReader.class.getName(), read.getComponent().getClassName());
		assertEquals("/sdcard/byread/小镇面馆.txt", read.getBundleExtra("bkintro").getString("u"));
	}

	@Test
	public void pauseAndResumeContinueWhereTheFileStopped() throws Exception {
		// 40 KiB of a repeating a-z pattern, so a byte range resumed at the wrong offset shows up
		// in the final comparison.
		byte[] body = new byte[40 * 1024];
		for (int i = 0; i < body.length; i++)
			body[i] = (byte) ('a' + i % 26);
		big = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		CountDownLatch paused = new CountDownLatch(1);
		big.createContext("/big.txt", ex -> {
			// honours "Range: bytes=N-" with 206; a first request sends one chunk, then waits for the pause
			String range = ex.getRequestHeaders().getFirst("Range");
			ranges.add(range);
			// Strips every non-digit: "bytes=10240-" gives 10240 and "bytes=0-" gives 0; the test
			// expects the first request to send a Range header as well.
			int from = Integer.parseInt(range.replaceAll("\\D", ""));
			// The declared length is what remains: 40960 - 10240 = 30720 bytes on the resumed
			// request.
			ex.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
			if (from == 0) {
				ex.getResponseBody().write(body, 0, 10240);
				ex.getResponseBody().flush();
				try {
					// Holds the first response open after one chunk, so the download is mid-file
					// when the test pauses it.
					paused.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
			// The first response continues from 10240 once released; a resumed one writes from its
			// own offset, so from = 10240 sends bytes 10240 to 40960, 30720 in all.
			ex.getResponseBody().write(body, from == 0 ? 10240 : from, body.length - Math.max(from, 10240));
			ex.close();
		});
		big.start();
		DownloadActivity list = start("大书", "http://books.example:" + big.getAddress().getPort() + "/big.txt");
		File file = new File("/sdcard/byread/大书.txt");
		Shop.waitFor("progress", () -> row(list, 0).progress > 0);
		assertEquals(R.drawable.download_run, icon(list, 0));

		menu(list, 0, 2);
		// Released only after the pause was asked for, so the rest of the first response arrives
		// while the item is paused.
		paused.countDown();
		Shop.waitFor("paused", () -> row(list, 0).state == 2 && row(list, 0).progress == 10240);
		// Checking again after a while shows that the bytes sent after the release were not
		// appended to the paused file.
		Thread.sleep(600);
		Shop.dialog();
		assertEquals(2, row(list, 0).state);
		assertEquals(10240, file.length());
		assertEquals(R.drawable.download_pause, icon(list, 0));

		menu(list, 0, 1);
		Shop.waitFor("resumed", () -> row(list, 0).state == 3);
		// The resume asked for the bytes after the saved length, which the server answered with
		// 206.
		assertEquals("[bytes=0-, bytes=10240-]", ranges.toString());
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
		assertEquals(body.length, row(list, 0).size);
	}

	@Test
	public void pausingOrRemovingOneDownloadLeavesTheOthersRunning() throws Exception {
		byte[] body = new byte[30 * 1024];
		CountDownLatch go = new CountDownLatch(1);
		big = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool serves the three held requests at once; HttpServer's default runs handlers
		// one at a time on its dispatcher thread.
		big.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		big.createContext("/", ex -> {
			// one chunk, then the rest once the test lets go
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body, 0, 10240);
			ex.getResponseBody().flush();
			try {
				go.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			ex.getResponseBody().write(body, 10240, body.length - 10240);
			ex.close();
		});
		big.start();
		String host = "http://books.example:" + big.getAddress().getPort() + "/";
		start("甲", host + "a.txt");
		Thread.sleep(5);
		start("乙", host + "b.txt");
		Thread.sleep(5);
		DownloadActivity list = start("丙", host + "c.txt");
		// Newest first, so 丙 is row 0.
		Shop.waitFor("progress", () -> row(list, 0).progress > 0 && row(list, 1).progress > 0 && row(list, 2).progress > 0);

		// pause 甲 (row 2), delete 乙 (row 1): 丙 goes on to the end
		menu(list, 2, 2);
		menu(list, 1, 3);
		// Confirms the delete with the keep-file box left as it is.
		Shop.dialog().findViewById(R.id.lib_det_delFile_yesButton).performClick();
		// Lets all held responses finish; only 丙 must complete.
		go.countDown();
		Shop.waitFor("丙 done", () -> row(list, 0).state == 3);
		assertEquals(body.length, new File("/sdcard/byread/丙.txt").length());
		assertEquals(2, ((ListView) list.findViewById(R.id.DownloadListView)).getCount());
		// After the delete 甲 moves up to row 1 and stays paused even though its response was
		// released.
		assertEquals(2, row(list, 1).state);
	}

	@Test
	public void bodyWithoutLengthCompletesAtItsEnd() throws Exception {
		byte[] body = new byte[6000];
		big = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		big.createContext("/chunked.txt", ex -> {
			// A length of 0 makes HttpServer send the body chunked with no Content-Length, so the
			// size is known only at end of stream.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(body);
			ex.close();
		});
		big.start();
		DownloadActivity list = start("无长度", "http://books.example:" + big.getAddress().getPort() + "/chunked.txt");
		Shop.waitFor("done", () -> "下载完成，成功添加到本地书库".equals(ShadowToast.getTextOfLatestToast()));
		// The later checks show completion is reported once and that size and progress both equal
		// the bytes received.
		Thread.sleep(600);
		assertEquals(3, row(list, 0).state);
		assertEquals(body.length, row(list, 0).progress);
		assertEquals(body.length, row(list, 0).size);
		assertEquals(body.length, new File("/sdcard/byread/无长度.txt").length());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void addressThatCannotOpenFailsWithoutKillingTheApp() throws Exception {
		List<Throwable> uncaught = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Replaced so a crash on a download thread is recorded instead of ending the run; the
		// finally restores the previous handler for other tests.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
		try {
			// An address with no scheme, which cannot be opened as a URL.
			DownloadActivity list = start("无协议", "books.example/bookshop/file/book-2.txt");
			Shop.waitFor("error", () -> "下载数据异常".equals(ShadowToast.getTextOfLatestToast()));
			Thread.sleep(300);
			assertEquals(4, row(list, 0).state);
			assertEquals("[]", uncaught.toString());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void bareSiteAddressIsFetched() throws Exception {
		// A URL with no path at all must still download.
		start("站点", "http://books.example");
		Shop.waitFor("done", () -> "下载完成，成功添加到本地书库".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void deleteKeepsOrRemovesTheFile() throws Exception {
		DownloadActivity first = start("山中拳谱", FILES + "book-4.txt");
		// The first download completes before the second starts, fixing both the row order and the
		// files on disk.
		Shop.waitFor("done", () -> row(first, 0).state == 3);
		Thread.sleep(5);
		DownloadActivity list = start("灯塔守夜人", FILES + "book-5.txt");
		Shop.waitFor("done", () -> row(list, 0).state == 3 && row(list, 1).state == 3);

		// newest first: 灯塔守夜人, then 山中拳谱; delete the first with its file
		menu(list, 0, 3);
		Dialog confirm = Shop.dialog();
		CheckBox withFile = confirm.findViewById(R.id.lib_det_delfile);
		// The keep-or-remove box starts unchecked, meaning the file is kept.
		assertFalse(withFile.isChecked());
		withFile.setChecked(true);
		confirm.findViewById(R.id.lib_det_delFile_yesButton).performClick();
		Shop.dialog();
		assertEquals(1, ((ListView) list.findViewById(R.id.DownloadListView)).getCount());
		assertFalse(new File("/sdcard/byread/灯塔守夜人.txt").exists());

		menu(list, 0, 3);
		// With the box unchecked only the list entry goes; the file stays byte-identical to the
		// stub's source.
		Shop.dialog().findViewById(R.id.lib_det_delFile_yesButton).performClick();
		Shop.dialog();
		assertEquals(0, ((ListView) list.findViewById(R.id.DownloadListView)).getCount());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/books/book-4.txt")),
				Files.readAllBytes(Paths.get("/sdcard/byread/山中拳谱.txt")));
	}
}
