/*
 * Robolectric tests of the shop's book detail screen. setUp installs the app with a saved account,
 * opens the shop home and taps the second recommended cover. Shop drives the clicks and waits,
 * while StubServer answers and logs the requests, so each test starts with a BookInfoActivity
 * already loaded. The tests check the shown fields and score stars, the fallback when the cover
 * image fails, the see-also links, and the favourite toggle, which goes to the server and back.
 */
package com.fenbelix.gongfushaonv.bookshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class BookInfoTest {
	/**
	 * The detail screen opened in setUp; each test uses it directly or builds another screen from
	 * its intent.
	 */
	BookInfoActivity info;

	@Before
	public void setUp() throws Exception {
		Shop.install("10001", "123456");
		BookShopActivity shop = Shop.open();
		// the second recommended cover is 少女与木剑 (score 8.9, category 武侠)
		LinearLayout covers = shop.findViewById(R.id.bookshop_recommendBook);
		// clickAndOpen waits up to 8 s for the activity the click started.
		info = (BookInfoActivity) Shop.clickAndOpen(shop, covers.getChildAt(1));
	}

	static String text(BookInfoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads which drawable resource an ImageView was created from, so stars and icons are compared
	 * by resource id rather than by pixels.
	 */
	static int image(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsCoverFieldsStarsAndSeeAlso() throws Exception {
		AppHost.screenshot(info, "bookinfo");
		// A non-null coverBytes means the cover image arrived, and with it the title overlay stays
		// hidden.
		assertNotNull(info.coverBytes);
		assertEquals(View.INVISIBLE, info.findViewById(R.id.search_book_info_coverText).getVisibility());
		assertTrue(text(info, R.id.search_book_info_TextView01).contains("少女与木剑"));
		assertTrue(text(info, R.id.search_book_info_TextView02).endsWith("林间客"));
		assertTrue(text(info, R.id.search_book_info_TextView05).endsWith("2024-07-12"));
		assertTrue(text(info, R.id.search_book_info_TextView07).startsWith("趴在武馆墙头"));
		// 8.9 -> 8 of 10: four full stars, the fifth left empty
		assertEquals(R.drawable.bookinfo_star_3, image(info.findViewById(R.id.star4)));
		assertTrue(R.drawable.bookinfo_star_3 != image(info.findViewById(R.id.star5)));
		assertEquals(R.drawable.bookshop_bookinfo_address, image(info.findViewById(R.id.search_book_info_img02)));
		// see also: the other two books of the category; a tap opens that one instead of this
		assertEquals(View.VISIBLE, info.findViewById(R.id.seealso02).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.seealso03).getVisibility());
		View first = info.findViewById(R.id.seealso01);
		assertEquals("竹林听雨", ((TextView) first.findViewById(R.id.seealso_str)).getText().toString());
		// The first see-also entry opens book id 1 and finishes this screen, so detail screens do
		// not stack.
		BookInfoActivity other = (BookInfoActivity) Shop.clickAndOpen(info, first);
		assertEquals("1", other.bookData.bookId);
		assertTrue(info.isFinishing());
	}

	@Test
	public void coverThatFailsToLoadShowsTheTitle() throws Exception {
		// the same book, its cover address answering 404
		org.json.JSONObject book = new org.json.JSONObject(info.getIntent().getStringExtra("jsonResult"));
		book.put("cov", "http://books.example/images/none.png");
		android.content.Intent open = new android.content.Intent(info.getIntent()).putExtra("jsonResult", book.toString());
		BookInfoActivity other = org.robolectric.Robolectric.buildActivity(BookInfoActivity.class, open).setup().get();
		assertEquals(View.VISIBLE, other.findViewById(R.id.search_book_info_coverText).getVisibility());
		// The title drawn over the placeholder is split over two lines: the five-character title
		// breaks after its third character.
		assertEquals("少女与\n木剑", text(other, R.id.search_book_info_coverText));
		assertEquals(R.drawable.bookshop_bookinfo_cover, image(other.findViewById(R.id.search_book_info_img01)));
	}

	@Test
	public void favouriteTurnsOnAndOff() throws Exception {
		View fav = info.findViewById(R.id.search_book_info_img022);
		assertEquals(R.drawable.bookshop_bookinfo_favorites, image(fav));
		fav.performClick();
		// The reply comes back later, which is why the test polls until favorites changes from 1
		// to 2 instead of asserting at once.
		Shop.waitFor("added", () -> "2".equals(info.bookData.favorites));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.bookshop_bookinfo_unfavorites, image(fav));
		// The server log must hold a collect request for book 6 with collect=0 that was answered
		// with 200.
		assertTrue(StubServer.requests().stream().anyMatch(r -> r.contains("collect?bookid=6&collect=0") && r.endsWith("200")));
		fav.performClick();
		// A second click sends the removal, and favorites returns to 1 with the first icon
		// restored.
		Shop.waitFor("removed", () -> "1".equals(info.bookData.favorites));
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.bookshop_bookinfo_favorites, image(fav));
	}
}
