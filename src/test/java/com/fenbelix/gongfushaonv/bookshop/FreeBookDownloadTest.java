/*
 * Robolectric tests of downloading a free book. From a recommended book's detail screen, the
 * address icon opens DownLoadAddressActivity, and tapping an address row starts DownloadActivity,
 * which writes the book under /sdcard/byread and registers it in BookLibrary. The first test
 * compares the file's bytes with the served stub book and checks the download row, the library
 * entry and the saved cover, then checks that a second tap is refused. The others feed the address
 * screen an unreadable reply, or a book folder that cannot be listed.
 */
package com.fenbelix.gongfushaonv.bookshop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.library.BookEntry;
import com.fenbelix.gongfushaonv.download.DownloadActivity;
import com.fenbelix.gongfushaonv.download.DownloadItem;
import com.fenbelix.gongfushaonv.library.BookLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class FreeBookDownloadTest {
	BookShopActivity shop;

	@Before
	public void setUp() throws Exception {
		Shop.install("10001", "123456");
		shop = Shop.open();
	}

	/** The address list of recommended book i. */
	DownLoadAddressActivity addresses(int cover) throws Exception {
		LinearLayout covers = shop.findViewById(R.id.bookshop_recommendBook);
		BookInfoActivity info = (BookInfoActivity) Shop.clickAndOpen(shop, covers.getChildAt(cover));
		// search_book_info_img02 is the icon that BookInfoTest sees drawn as the address button.
		return (DownLoadAddressActivity) Shop.clickAndOpen(info, info.findViewById(R.id.search_book_info_img02));
	}

	@Test
	public void freeBookDownloadsIntoTheLibrary() throws Exception {
		File file = new File("/sdcard/byread/竹林听雨.txt");
		// Any copy left by an earlier run is removed, because an existing file makes the second
		// tap below refuse the download.
		file.delete();
		// Cover 2 is the book whose single address row leads to a free download.
		DownLoadAddressActivity list = addresses(2);
		assertTrue(((TextView) list.findViewById(R.id.mzsm)).getText().toString().startsWith("本站所有作品"));
		ListView rows = list.findViewById(R.id.address_listview01);
		assertEquals(1, rows.getAdapter().getCount());
		AppHost.screenshot(list, "address");

		DownloadActivity downloads = (DownloadActivity) Shop.tapRow(list, rows, 0);
		ListView dl = downloads.findViewById(R.id.DownloadListView);
		Shop.waitFor("download", () -> "下载完成，成功添加到本地书库".equals(ShadowToast.getTextOfLatestToast()));
		// The downloaded file must match the served file byte for byte.
		byte[] expected = Files.readAllBytes(Paths.get("stubs/data/books/book-1.txt"));
		assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
		assertEquals(1, dl.getAdapter().getCount());
		DownloadItem item = (DownloadItem) dl.getAdapter().getItem(0);
		assertEquals(3, item.state);
		// Progress is counted in bytes, so it must equal the served file's length.
		assertEquals(expected.length, item.progress);
		AppHost.screenshot(downloads, "downloads");
		BookEntry entry = new BookLibrary(downloads).findBook(file.getPath());
		assertEquals("竹林听雨", entry.title);
		assertEquals("林间客", entry.author);
		// The cover is saved under dCov, named after the book's title.
		assertTrue(new File("/sdcard/byread/dCov/竹林听雨.l").isFile());

		// the same book again: it is on the card already, so nothing starts
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Shop.waitFor("refusal", () -> "该书已存在，无需重复下载".equals(ShadowToast.getTextOfLatestToast()));
		// next returns null, so no further activity was started.
		assertNull(Shop.next(list));
	}

	@Test
	public void unreadableAddressListClosesItsScreen() throws Exception {
		// An HTML body takes the place of the reply the screen expects.
		Intent open = new Intent(shop, DownLoadAddressActivity.class).putExtra("jsonResult", "<html>503</html>");
		DownLoadAddressActivity list = Robolectric.buildActivity(DownLoadAddressActivity.class, open).setup().get();
		assertEquals("获取失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		// After the failure toast, the screen finishes itself.
		assertTrue(list.isFinishing());
	}

	@Test
	public void unreadableBookFolderFindsNothingAndTheDownloadStarts() throws Exception {
		DownLoadAddressActivity list = addresses(2);
		// a plain file where the book folder should be: listing it gives nothing
		try (Stream<Path> tree = Files.walk(Paths.get("/sdcard/byread"))) {
			tree.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		// An empty regular file now sits at the folder's path.
		Files.write(Paths.get("/sdcard/byread"), new byte[0]);
		ListView rows = list.findViewById(R.id.address_listview01);
		// Reaching DownloadActivity shows that the failed listing is not treated as an error.
		assertEquals(DownloadActivity.class, Shop.tapRow(list, rows, 0).getClass());
	}
}
