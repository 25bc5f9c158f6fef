/*
 * Shows one book's detail screen from the JSON string in the "jsonResult" extra. onCreate parses
 * the top-level fields and the "seealso" array into bookData, then downloads the cover on its own
 * thread and fills the labels. It also draws star images from the score, picks the download
 * button's icon and listener from the "free" flag, and binds up to ten related-book rows. The
 * static helpers share one pattern: build an ApiRequest or DownloadItem, show a LoadingDialog,
 * attach a key listener, and start a worker thread that is given the dialog. favoriteResultMessage
 * and favoriteStateFor turn a favorite result code into display text and a new favorites flag.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.BaseActivity;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.dialog.LoadingDialog;
import com.fenbelix.gongfushaonv.dialog.MenuDialog;
import com.fenbelix.gongfushaonv.download.DownloadItem;
import com.fenbelix.gongfushaonv.network.ApiRequest;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookInfoActivity extends BaseActivity {
	boolean downloadCancelled = false;
	boolean favoriteCancelled = false;
	boolean requestCancelled = false;
	boolean optionFlagC = false;
	boolean optionFlagD = false;
	
	private final int requestCodeFirst = 30;
	private final int requestCodeSecond = 31;
	
	BalanceInfo bookData;
	ImageButton favoriteButton;
	/**
	 * Holds the raw cover image bytes. It stays null when the cover URL is empty or the download
	 * failed, and startDownload and openDownloadAddress pass it on as it is.
	 */
	byte[] coverBytes;
	private ImageView coverView;

	public Handler handler = new BookInfoHandler(this);

	/**
	 * Returns as soon as the RequestThread starts. The key listener gets the same request object
	 * the thread runs.
	 */
	static void requestUrl(BookInfoActivity activity, String url) {
		ApiRequest request = new ApiRequest(activity, url);
		LoadingDialog dialog = new LoadingDialog(activity);
		dialog.show();
		dialog.setOnKeyListener(new BookInfoRequestCancelKeyListener(activity, request));
		new RequestThread(activity, request, dialog).start();
	}

	// Sends the favorite request (message 30); FavoriteRequestThread posts the new state as 31
	void toggleFavorite(String url) {
		ApiRequest request = new ApiRequest(this, url);
		LoadingDialog dialog = new LoadingDialog(this);
		dialog.show();
		dialog.setOnKeyListener(new BookInfoFavoriteCancelKeyListener(this, request));
		new FavoriteRequestThread(this, request, dialog).start();
	}

	// Message shown for a favorite request result code
	static String favoriteResultMessage(int code) {
		String message = "";
		switch (code) {
		case 0:
			message = "收藏成功";
			break;
		case 1:
			message = "未找到该书籍";
			break;
		case 2:
			message = "已达收藏上限";
			break;
		case 3:
			message = "取消收藏成功";
			break;
		// Codes outside 0 to 3 give an empty string.
		default:
			break;
		}
		return message;
	}

	/**
	 * The layout has exactly ten related-book rows, so at most ten entries are expected. Row i is
	 * shown with entry i's "n" text and gets a listener that carries index i. Rows beyond the
	 * entry count are left as the layout defines them.
	 */
	private void bindSeeAlso() {
		RelativeLayout relayout[] = new RelativeLayout[10];
		relayout[0] = (RelativeLayout) findViewById(R.id.seealso01);
		relayout[1] = (RelativeLayout) findViewById(R.id.seealso02);
		relayout[2] = (RelativeLayout) findViewById(R.id.seealso03);
		relayout[3] = (RelativeLayout) findViewById(R.id.seealso04);
		relayout[4] = (RelativeLayout) findViewById(R.id.seealso05);
		relayout[5] = (RelativeLayout) findViewById(R.id.seealso06);
		relayout[6] = (RelativeLayout) findViewById(R.id.seealso07);
		relayout[7] = (RelativeLayout) findViewById(R.id.seealso08);
		relayout[8] = (RelativeLayout) findViewById(R.id.seealso09);
		relayout[9] = (RelativeLayout) findViewById(R.id.seealso10);
		for (int index = 0; index < bookData.entries.size(); ++index) {
			relayout[index].setVisibility(View.VISIBLE);
			TextView textView = (TextView) relayout[index]
					.findViewById(R.id.seealso_str);
			textView.setText((CharSequence) ((HashMap) bookData.entries
					.get(index)).get("n"));
			relayout[index].setOnClickListener(new RelatedBookClickListener(
				this, textView, index));
		}
	}

	// Builds a download entry for this book and starts it in the background
	static void startDownload(BookInfoActivity activity, String url) {
		DownloadItem item = new DownloadItem();
		item.name = activity.bookData.title;
		item.author = activity.bookData.author;
		// Integer.parseInt needs a plain decimal string here, or it throws NumberFormatException
		// out of this method.
		item.size = Integer.parseInt(activity.bookData.size);
		item.progress = 0;
		item.url = url;
		item.filePath = null;
		if (activity.coverBytes != null) {
			// The cover is written to a file named after the title plus ".l", and its returned
			// path is recorded. Without cover bytes the path stays null.
			item.coverPath = AppUtils.saveToFile(item.name + ".l", activity.coverBytes);
		} else {
			item.coverPath = null;
		}
		item.state = 1;
		item.chapterIndex = -1;
		item.downloadType = 1;
		LoadingDialog dialog = new LoadingDialog(activity);
		dialog.show();
		// Unlike the other helpers, this key listener is given only the activity, not a request.
		dialog.setOnKeyListener(new BookInfoCancelKeyListener(activity));
		new BookInfoDownloadThread(activity, item, dialog).start();
	}

	// New favorites flag for a favorite request result code
	static String favoriteStateFor(int code) {
		String state;
		switch (code) {
		// Code 0 gives "2" and code 3 gives "1". Codes 1 and 2, and any other code, give an empty
		// string.
		case 0:
			state = "2";
			break;
		case 1:
			state = "";
			break;
		case 2:
			state = "";
			break;
		case 3:
			state = "1";
			break;
		default:
			state = "";
			break;
		}
		return state;
	}

	static void requestBuyPhaseOne(BookInfoActivity activity) {
		// Builds the URL from the buy_book_url resource with phase=1. BookInfoFetchThread runs it
		// behind the loading dialog.
		String url = activity.getString(R.string.buy_book_url) + "?id=&phase=1";
		ApiRequest request = new ApiRequest(activity, url);
		LoadingDialog dialog = new LoadingDialog(activity);
		dialog.show();
		dialog.setOnKeyListener(new BuyPhaseOneKeyListener(activity, request));
		new BookInfoFetchThread(activity, request, dialog).start();
	}

	static void requestBuyPhaseTwo(BookInfoActivity activity) {
		// Same pattern with phase=2, run by BookInfoPurchaseThread.
		String url = activity.getString(R.string.buy_book_url) + "?id=&phase=2";
		ApiRequest request = new ApiRequest(activity, url);
		LoadingDialog dialog = new LoadingDialog(activity);
		dialog.show();
		dialog.setOnKeyListener(new CancelOnBackKeyListener(activity, request));
		new BookInfoPurchaseThread(activity, request, dialog).start();
	}

	static void openDownloadAddress(BookInfoActivity activity) {
		Bundle bundle = new Bundle();
		bundle.putString("author", activity.bookData.author);
		bundle.putByteArray("byteImg", activity.coverBytes);
		// extSrc is assigned in onCreate only when free is "1". The cover bytes may be null.
		activity.startActivityWithFlag(activity.bookData.extSrc, activity,
				DownLoadAddressActivity.class, bundle, false);
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// If there are no extras, the getString call inside the try throws a NullPointerException,
		// and the final catch prints it.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		setContentView(R.layout.bookshop_bookinfo);
		try {
			String jsonResult = extras.getString("jsonResult");
			BalanceInfo balanceInfo = new BalanceInfo();
			JSONObject object = new JSONObject(jsonResult);
			// Every "seealso" element must have "n", "t" and "u" keys. Each becomes one map in
			// entries, in array order.
			JSONArray jsonArray = object.getJSONArray("seealso");
			for (int index = 0; index < jsonArray.length(); ++index) {
				HashMap map = new HashMap();
				map.put("n", jsonArray.getJSONObject(index).getString("n")
						.toString());
				map.put("t", jsonArray.getJSONObject(index).getString("t")
						.toString());
				map.put("u", jsonArray.getJSONObject(index).getString("u")
						.toString());
				balanceInfo.entries.add(map);
			}
			// Each getString throws JSONException if its key is absent. That jumps to the final
			// catch and leaves the whole screen unfilled, since bookData is not yet assigned.
			balanceInfo.result = object.getString("result").toString();
			balanceInfo.free = object.getString("free").toString();
			balanceInfo.bookId = object.getString("bookid").toString();
			balanceInfo.author = object.getString("author").toString();
			balanceInfo.title = object.getString("title").toString();
			balanceInfo.date = object.getString("date").toString();
			balanceInfo.cover = object.getString("cov").toString();
			balanceInfo.comment = object.getString("comment").toString();
			balanceInfo.category = object.getString("category").toString();
			balanceInfo.categoryId = object.getString("categoryid").toString();
			balanceInfo.intro = object.getString("intro").toString();
			balanceInfo.rating = object.getString("rating").toString();
			balanceInfo.words = object.getString("words").toString();
			balanceInfo.cmtNum = object.getString("cmtnum").toString();
			balanceInfo.serializing = object.getString("serializing")
					.toString();
			balanceInfo.cmt = object.getString("cmt").toString();
			balanceInfo.score = object.getString("score").toString();
			balanceInfo.scoreNum = object.getString("scorenum").toString();
			balanceInfo.scoring = object.getString("scoring").toString();
			balanceInfo.favorites = object.getString("favorites").toString();
			// With free "0", the chapter counts and the five purchase and reading URLs are read.
			// With free "1", only extsrc is read. Any other value reads neither group.
			if (balanceInfo.free.equals("0")) {
				balanceInfo.chapmixNum = object.getString("chapmix_num")
						.toString();
				balanceInfo.blocksNum = object.getString("blocks_num")
						.toString();
				balanceInfo.getChapmixListUrl = object.getString(
						"getchapmixlist_url").toString();
				balanceInfo.queryChapListUrl = object.getString(
						"querychaplist_url").toString();
				balanceInfo.buyChapterUrl = object
						.getString("buychapter_url").toString();
				balanceInfo.buyChapmixUrl = object.getString("buychapmix_url")
						.toString();
				balanceInfo.readChapterUrl = object.getString("readchapter_url")
						.toString();
			} else if (balanceInfo.free.equals("1")) {
				balanceInfo.extSrc = object.getString("extsrc").toString();
			}
			balanceInfo.notesUrl = object.getString("notes_url").toString();
			balanceInfo.collect = object.getString("collect").toString();
			// Published only after every required key has parsed, so later steps see a complete
			// record.
			bookData = balanceInfo;
			TextView textView = (TextView) findViewById(R.id.search_book_info_TextView07);

			textView.setText(bookData.intro);
			
			coverView = (ImageView) findViewById(R.id.search_book_info_img01);
			try {
				if(bookData.cover != null && !"".equals(bookData.cover)){
					try {
						// This blocks the thread running onCreate until the download finishes or
						// throws. An IOException leaves coverBytes null and falls into the
						// title-text branch.
						coverBytes = AppUtils.downloadBytes(this, bookData.cover);
					} catch (IOException e) {
						e.printStackTrace();
						coverBytes = null;
					}
					// With a decoded bitmap, the overlay title text is hidden.
					if(coverBytes != null){
						coverView.setImageBitmap(BitmapFactory.decodeByteArray(coverBytes, 0, coverBytes.length));
						((TextView)findViewById(R.id.search_book_info_coverText)).setVisibility(View.INVISIBLE);
					}
					else{
						//cover != null not image
						coverView.setImageResource(R.drawable.bookshop_bookinfo_cover);
						
						final TextView titleText = (TextView) findViewById(R.id.search_book_info_coverText);
						titleText.setVisibility(TextView.VISIBLE);
						String title = bookData.title;
						// Wraps the title for the cover overlay. Over 8 chars, it keeps 8 plus an
						// ellipsis and breaks after 5, so a 12-char title becomes 5 chars, a
						// newline, then 3 chars and the ellipsis. Titles of 5–6 chars break after
						// 3, titles of 7–8 break after 4, and 4 or fewer stay on one line.
						if(title.length() > 8){
							title = title.substring(0,8) + "\u2026";
							title = title.substring(0,5)+"\n"+title.substring(5);
						}else if(title.length() > 4 && title.length() <=6){
							title = title.substring(0,3)+"\n"+title.substring(3);
						}else if(title.length() > 6 && title.length() <=8){
							title = title.substring(0,4)+"\n"+title.substring(4);
						}
						titleText.setText(title);
						titleText.setGravity(Gravity.CENTER_HORIZONTAL);
					}
				}else{
					//cover == null
					final TextView titleText = (TextView) findViewById(R.id.search_book_info_coverText);
					// Same wrapping rule as the failed-download branch, but the image view itself
					// is not changed here.
					titleText.setVisibility(TextView.VISIBLE);
					String title = bookData.title;
					if(title.length() > 8){
						title = title.substring(0,8) + "\u2026";
						title = title.substring(0,5)+"\n"+title.substring(5);
					}else if(title.length() > 4 && title.length() <=6){
						title = title.substring(0,3)+"\n"+title.substring(3);
					}else if(title.length() > 6 && title.length() <=8){
						title = title.substring(0,4)+"\n"+title.substring(4);
					}
					titleText.setText(title);
					titleText.setGravity(Gravity.CENTER_HORIZONTAL);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			textView = (TextView) findViewById(R.id.search_book_info_TextView01);
			String title = bookData.title;
			// Keeps 14 chars plus "...". A 20-char title shows 17 chars, and a title of 14 chars or
			// fewer is shown whole.
			if(title.length() > 14){
				title = title.substring(0,14) + "...";
			}
			// The label text comes from string resources placed before and after the possibly
			// shortened title.
			textView.setText(getText(R.string.search_info16).toString()
					+ title
					+ getText(R.string.search_info17).toString());
			textView = (TextView) findViewById(R.id.search_book_info_TextView02);
			textView.setText(getText(R.string.search_info18).toString()
					+ bookData.author);
			textView = (TextView) findViewById(R.id.search_book_info_TextView03);
			textView.setText(getText(R.string.search_info19).toString()
					+ bookData.rating);
			textView = (TextView) findViewById(R.id.search_book_info_TextView04);
			textView.setText(getText(R.string.search_info20).toString()
					+ bookData.words);
			textView = (TextView) findViewById(R.id.search_book_info_TextView05);
			textView.setText(getText(R.string.search_info21).toString()
					+ bookData.date);
			textView = (TextView) findViewById(R.id.start_score);
			textView.setText(getText(R.string.search_infopf).toString());
			ImageView imageView[] = new ImageView[5];
			imageView[0] = (ImageView) findViewById(R.id.star1);
			imageView[1] = (ImageView) findViewById(R.id.star2);
			imageView[2] = (ImageView) findViewById(R.id.star3);
			imageView[3] = (ImageView) findViewById(R.id.star4);
			imageView[4] = (ImageView) findViewById(R.id.star5);
			// The score is parsed as a float and truncated, so "7.9" gives 7. That makes three
			// star_3 images and a star_2 on the fourth. In general an even n gives n/2 star_3
			// images, and an odd n gives (n−1)/2 star_3 images plus one star_2. Values of 0, below
			// 0 or above 10 change no star, and a non-numeric score throws into the outer catch,
			// skipping the buttons and related rows.
			int score = (int) Float.parseFloat(bookData.score);
			switch (score) {
			case 1:
				imageView[0].setImageResource(R.drawable.bookinfo_star_2);
				break;
			case 2:
				imageView[0].setImageResource(R.drawable.bookinfo_star_3);
				break;
			case 3:
				imageView[0].setImageResource(R.drawable.bookinfo_star_3);
				imageView[1].setImageResource(R.drawable.bookinfo_star_2);
				break;
			case 4:
				imageView[0].setImageResource(R.drawable.bookinfo_star_3);
				imageView[1].setImageResource(R.drawable.bookinfo_star_3);
				break;
			case 5:
				imageView[0].setImageResource(R.drawable.bookinfo_star_3);
				imageView[1].setImageResource(R.drawable.bookinfo_star_3);
				imageView[2].setImageResource(R.drawable.bookinfo_star_2);
				break;
			case 6:
				imageView[0].setImageResource(R.drawable.bookinfo_star_3);
				imageView[1].setImageResource(R.drawable.bookinfo_star_3);
				imageView[2].setImageResource(R.drawable.bookinfo_star_3);
				break;
			case 7:
				imageView[0].setImageResource(R.drawable.bookinfo_star_3);
				imageView[1].setImageResource(R.drawable.bookinfo_star_3);
				imageView[2].setImageResource(R.drawable.bookinfo_star_3);
				imageView[3].setImageResource(R.drawable.bookinfo_star_2);
				break;
			case 8:
				imageView[0].setImageResource(R.drawable.bookinfo_star_3);
				imageView[1].setImageResource(R.drawable.bookinfo_star_3);
				imageView[2].setImageResource(R.drawable.bookinfo_star_3);
				imageView[3].setImageResource(R.drawable.bookinfo_star_3);
				break;
			case 9:
				imageView[0].setImageResource(R.drawable.bookinfo_star_3);
				imageView[1].setImageResource(R.drawable.bookinfo_star_3);
				imageView[2].setImageResource(R.drawable.bookinfo_star_3);
				imageView[3].setImageResource(R.drawable.bookinfo_star_3);
				imageView[4].setImageResource(R.drawable.bookinfo_star_2);
				break;
			case 10:
				imageView[0].setImageResource(R.drawable.bookinfo_star_3);
				imageView[1].setImageResource(R.drawable.bookinfo_star_3);
				imageView[2].setImageResource(R.drawable.bookinfo_star_3);
				imageView[3].setImageResource(R.drawable.bookinfo_star_3);
				imageView[4].setImageResource(R.drawable.bookinfo_star_3);
				break;
			}
			ImageButton downloadButton = (ImageButton) findViewById(R.id.search_book_info_img02);
			// Free "0" gets the download icon with BookInfoVipClickListener, and free "1" gets the
			// address icon with BookInfoDownloadClickListener. Any other value leaves the button
			// as the layout defines it.
			if (bookData.free != null) {
				if ("0".equals(bookData.free)) {
					downloadButton
							.setImageResource(R.drawable.bookshop_bookinfo_download);
					downloadButton
							.setOnClickListener(new BookInfoVipClickListener(this));
	
				} else if ("1".equals(bookData.free)) {
					downloadButton
							.setImageResource(R.drawable.bookshop_bookinfo_address);
					downloadButton
							.setOnClickListener(new BookInfoDownloadClickListener(this));
						}
			}
			favoriteButton = (ImageButton) findViewById(R.id.search_book_info_img022);
			// Only "1" shows the favorites icon; every other value shows the unfavorites icon.
			if (bookData.favorites.equals("1")) {
				favoriteButton
						.setImageResource(R.drawable.bookshop_bookinfo_favorites);
			} else {
				favoriteButton
						.setImageResource(R.drawable.bookshop_bookinfo_unfavorites);
			}
			favoriteButton.setOnClickListener(new FavoriteToggleListener(this));
			// This runs last, so any earlier exception in the try leaves the related rows unbound.
			bindSeeAlso();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// The menu key is consumed here; any other key goes to the base class.
			new MenuDialog(this,new Handler(),2 ).show();
			handled = true;
			break;
		default:
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}
}
