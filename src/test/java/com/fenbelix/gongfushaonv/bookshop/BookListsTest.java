/*
 * Robolectric tests of the shop's book lists: the weekly hot list, the paged new-books list, a
 * category's list and search results, each reached from the shop home opened in setUp. StubServer
 * answers and logs every request. Several tests count only the requests made after a point, to
 * prove that a list came from data already loaded or that a page was fetched exactly once. Paging
 * is driven through page_up, page_down and Enter in page_edit, and waitFor polls bookData.page
 * until a load lands.
 */
package com.fenbelix.gongfushaonv.bookshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class BookListsTest {
	BookShopActivity shop;

	@Before
	public void setUp() throws Exception {
		Shop.install("10001", "123456");
		shop = Shop.open();
	}

	static String text(BookListActivity list, int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	/**
	 * Reads a title straight from the list's bookData items, each a HashMap, whether or not that
	 * row is laid out.
	 */
	static String title(BookListActivity list, int row) {
		return (String) ((HashMap) list.bookData.items.get(row)).get("title");
	}

	@Test
	public void weeklyHotListComesFromTheHomePage() throws Exception {
		// Requests made before the tap are set aside, so only those caused by opening the list are
		// checked.
		int before = StubServer.requests().size();
		BookListActivity hot = (BookListActivity) Shop.clickAndOpen(shop, shop.findViewById(R.id.but_top));
		assertEquals("每周热榜", text(hot, R.id.search_string));
		assertEquals(View.GONE, hot.findViewById(R.id.search_status).getVisibility());
		ListView list = hot.findViewById(R.id.search_listview);
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("少女与木剑", title(hot, 1));
		// No /bookshop/ request follows the tap, so the hot list is built from data the home page
		// already loaded.
		assertTrue(StubServer.requests().subList(before, StubServer.requests().size()).stream().noneMatch(r -> r.contains("/bookshop/")));
		// a row opens its book
		BookInfoActivity info = (BookInfoActivity) Shop.tapRow(hot, list, 1);
		assertEquals("6", info.bookData.bookId);
	}

	@Test
	public void newBooksPageForwardBackAndTyped() throws Exception {
		BookListActivity list = (BookListActivity) Shop.clickAndOpen(shop, shop.findViewById(R.id.but_new));
		assertEquals("最新上架", text(list, R.id.search_string));
		// page_total holds only the suffix "pages/3 pages", and the current number sits in
		// page_edit.
		assertEquals("页/3页", text(list, R.id.page_total));
		assertEquals("1", text(list, R.id.page_edit));
		assertEquals("少女与木剑", title(list, 0));
		// The screenshot is taken only once coverBitmaps[2] is set, after the covers have loaded.
		Shop.waitFor("covers", () -> list.coverBitmaps[2] != null);
		AppHost.screenshot(list, "newbooks");

		list.findViewById(R.id.page_down).performClick();
		Shop.waitFor("page 2", () -> "2".equals(list.bookData.page));
		assertEquals("2", text(list, R.id.page_edit));
		assertEquals("竹林听雨", title(list, 0));
		assertEquals(3, ((ListView) list.findViewById(R.id.search_listview)).getAdapter().getCount());

		list.findViewById(R.id.page_up).performClick();
		Shop.waitFor("page 1", () -> "1".equals(list.bookData.page));
		assertEquals("少女与木剑", title(list, 0));

		EditText page = list.findViewById(R.id.page_edit);
		page.setText("3");
		// Only the ACTION_DOWN of Enter is sent, and that alone must load the typed page.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Shop.waitFor("page 3", () -> "3".equals(list.bookData.page));
		assertEquals(1, list.bookData.items.size());
		assertEquals("态度决定一切", title(list, 0));
	}

	@Test
	public void pagingStaysWithinItsPages() throws Exception {
		BookListActivity list = (BookListActivity) Shop.clickAndOpen(shop, shop.findViewById(R.id.but_new));
		int before = StubServer.requests().size();
		// On page 1, page_up is refused with the out-of-range toast and makes no request.
		list.findViewById(R.id.page_up).performClick();
		assertEquals("页数超出范围", ShadowToast.getTextOfLatestToast());
		EditText page = list.findViewById(R.id.page_edit);
		// 0 is below the first page, 4 is above the last of three, and empty text is no number;
		// each must give the same toast.
		for (String typed : new String[] { "0", "4", "" }) {
			// Reset so that each pass reads its own toast and not the one left by the previous
			// pass.
			ShadowToast.reset();
			page.setText(typed);
			page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			assertEquals(typed, "页数超出范围", ShadowToast.getTextOfLatestToast());
		}
		page.setText("3");
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Shop.waitFor("page 3", () -> "3".equals(list.bookData.page));
		ShadowToast.reset();
		list.findViewById(R.id.page_down).performClick();
		assertEquals("页数超出范围", ShadowToast.getTextOfLatestToast());
		// The pause gives any stray request time to reach StubServer before the count, and
		// dialog() then idles the looper.
		Thread.sleep(700);
		Shop.dialog();
		// only the typed page 3 was fetched
		assertEquals(1, StubServer.requests().subList(before, StubServer.requests().size()).stream().filter(r -> r.contains("newbooks")).count());
	}

	@Test
	public void oneEnterLoadsTheTypedPageOnce() throws Exception {
		BookListActivity list = (BookListActivity) Shop.clickAndOpen(shop, shop.findViewById(R.id.but_new));
		int before = StubServer.requests().size();
		EditText page = list.findViewById(R.id.page_edit);
		page.setText("2");
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The up event of the same Enter press follows; the page must still be fetched only once,
		// so only one of the two events may trigger a load.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Shop.waitFor("page 2", () -> "2".equals(list.bookData.page));
		Thread.sleep(700);
		Shop.dialog();
		assertEquals(1, StubServer.requests().subList(before, StubServer.requests().size()).stream().filter(r -> r.contains("newbooks")).count());
	}

	@Test
	public void categoryListOpensItsBooks() throws Exception {
		BookCategoryActivity cats = (BookCategoryActivity) Shop.clickAndOpen(shop, shop.findViewById(R.id.but_category));
		ListView rows = cats.findViewById(R.id.bookshop_listview);
		assertEquals(4, rows.getAdapter().getCount());
		// Waits until cats.items holds all four rows before tapping one.
		Shop.waitFor("icons", () -> cats.items.size() == 4);
		BookListActivity list = (BookListActivity) Shop.tapRow(cats, rows, 2);
		assertEquals("科幻", text(list, R.id.search_string));
		assertEquals("星港来信", title(list, 0));
		assertEquals("页/1页", text(list, R.id.page_total));
	}

	@Test
	public void searchSendsTheKeyAsHex() throws Exception {
		EditText box = shop.findViewById(R.id.SearchEditText);
		box.performClick();
		box.setText("林间客");
		View button = shop.findViewById(R.id.SearchButton);
		// touch rather than performClick, because the search button acts on touch events.
		Shop.touch(button);
		BookListActivity list = (BookListActivity) AppHost.startedBy(shop, 8000);
		assertEquals("本次搜索结果共2本", text(list, R.id.search_string));
		List<String> reqs = StubServer.requests();
		// The key must reach the server as exactly this hex string, not as the raw typed text.
		assertTrue(reqs.stream().anyMatch(r -> r.contains("/bookshop/search?key=E69E97E997B4E5AEA2")));

		box.setText("无此书");
		Shop.touch(button);
		BookListActivity none = (BookListActivity) AppHost.startedBy(shop, 8000);
		// A search with no results falls back to a three-page list, which still pages forward.
		assertEquals("未搜索到相关书籍，热门书榜一样精彩！", text(none, R.id.search_string));
		assertEquals("页/3页", text(none, R.id.page_total));
		none.findViewById(R.id.page_down).performClick();
		Shop.waitFor("page 2", () -> "2".equals(none.bookData.page));
	}
}
