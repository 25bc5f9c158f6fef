/*
 * Shows a paged list of books parsed from the "jsonResult" extra. The "bookList_type" extra picks
 * the parser: 100 parses a "list" array plus result and paging counts here, 200, 300 and 400
 * delegate to BookJsonParser, and any other type gives null. onCreate allocates one coverBitmaps
 * slot per entry, starts a CoverLoadThread, sets up page controls unless the type is 400, and sets
 * a header chosen by type before binding the adapter. loadPage later replaces bookData with
 * another fetched page and rebinds the list in the same order.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.BaseActivity;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.dialog.MenuDialog;
import com.fenbelix.gongfushaonv.network.ApiRequest;
import com.fenbelix.gongfushaonv.network.ApiResponse;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookListActivity extends BaseActivity {
	/**
	 * Set true when loadPage starts and in onDestroy. It is cleared only on a 200 response, so a
	 * failed fetch leaves it true.
	 */
	boolean busy;
	private int resultType;
	
	BalanceInfo bookData;
	/**
	 * Has one slot per entry, is reallocated whenever the entries are replaced, and is set to null
	 * in onDestroy.
	 */
	Bitmap coverBitmaps[];
	BookListAdapter listAdapter;

	Handler handler = new BookListPagingHandler(this);

	TextView pageEdit;
	ListView listView;
	String keyword = "";
	String sortUrl = "";

	// Fetches a result page and rebinds the list with it
	static void loadPage(BookListActivity activity, String url) throws JSONException {
		activity.busy = true;
		// send() runs on the calling thread. A status of -1 shows a toast, 200 parses the content
		// and rebinds, and any other status does nothing. JSON errors propagate to the caller.
		ApiResponse result = new ApiRequest(activity, url).send();
		switch (result.statusCode) {
		case -1:
			Toast.makeText(activity, "服务器连接失败，请稍后再试",
					Toast.LENGTH_LONG).show();
			break;
		case 200:
			activity.parseResult(result.content);
			activity.busy = false;
			activity.listAdapter = new BookListAdapter(activity, activity,
					activity.bookData.entries);
			activity.listView.setAdapter(activity.listAdapter);
			// The array is resized to the new entry count before the loader thread starts.
			activity.coverBitmaps = new Bitmap[activity.bookData.entries.size()];
			activity.startLoading();
			break;
		default:
			break;
		}
	}

	final void startLoading() {
		new CoverLoadThread(BookListActivity.this).start();
	}

	final void parseResult(String data) throws JSONException {
		if (getResultType() == 100) {
			BalanceInfo balanceInfo = new BalanceInfo();
			JSONObject object = new JSONObject(data);
			JSONArray jsonArray = object.getJSONArray("list");
			// Each element needs all six keys, or JSONException aborts the parse and bookData
			// keeps its previous value.
			for (int index = 0; index < jsonArray.length(); ++index) {
				HashMap map = new HashMap();
				map.put("title", jsonArray.getJSONObject(index).getString(
						"title").toString());
				map.put("cov_url", jsonArray.getJSONObject(index).getString(
						"cov_url").toString());
				map.put("bookid", jsonArray.getJSONObject(index).getString(
						"bookid").toString());
				map.put("author", jsonArray.getJSONObject(index).getString(
						"author").toString());
				map.put("review", jsonArray.getJSONObject(index).getString(
						"review").toString());
				map.put("bookinfo_url", jsonArray.getJSONObject(index)
						.getString("bookinfo_url").toString());
				balanceInfo.entries.add(map);
			}
			balanceInfo.result = object.getString("result").toString();
			balanceInfo.resultNum = object.getString("resultnum").toString();
			balanceInfo.count = object.getString("count").toString();
			balanceInfo.page = object.getString("page").toString();
			bookData = balanceInfo;
		} else {
			if (getResultType() == 200) {
				bookData = BookJsonParser.parseTitledPagedBookList(data);
			} else {
				if (getResultType() == 300) {
					bookData = BookJsonParser.parsePagedBookList(data);
				} else {
					if (getResultType() == 400) {
						bookData = BookJsonParser.parseBookList(data);
					} else {
						// With an unknown type bookData becomes null, so onCreate's entries lookup
						// throws and is caught.
						bookData = null;
					}
				}
			}
		}
	}

	/**
	 * Logs on every call; parseResult may call it up to four times while checking the types.
	 */
	final int getResultType() {
		Logger.debug("<<<BookListActivity>>>", "res = " + resultType);
		
		return resultType;
	}

	static boolean markBusy(BookListActivity activity) {
		activity.busy = true;
		// Sets busy and always returns true.
		return true;
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.bookshop_searchlist2);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		busy = false;
		try {
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			keyword = extras.getString("key");
			sortUrl = extras.getString("sorturl");
			// getInt gives 0 when the extra is absent, which parseResult treats as an unknown
			// type.
			resultType = extras.getInt("bookList_type");
			parseResult(extras.getString("jsonResult"));
			coverBitmaps = new Bitmap[bookData.entries.size()];
			startLoading();
			// Type 400 hides the paging bar and never assigns pageEdit, so it stays null for that
			// type.
			if (resultType == 400) {
				findViewById(R.id.search_status).setVisibility(
						android.view.View.GONE);
			} else {
				TextView textviewTmp;
				textviewTmp = (TextView) findViewById(R.id.page_up);
				textviewTmp.setText("上一页");
				textviewTmp.setOnClickListener(new PreviousPageClickListener(this));
				
				textviewTmp = (TextView) findViewById(R.id.page_down);
				textviewTmp.setText("下一页");
				textviewTmp.setOnClickListener(new NextPageClickListener(this));
				
				pageEdit = (TextView) findViewById(R.id.page_edit);
				pageEdit.setSingleLine(false);
				pageEdit.setText(bookData.page);
				pageEdit.setOnKeyListener(new PageInputKeyListener(
					this));
				textviewTmp = (TextView) findViewById(R.id.page_total);
				textviewTmp.setText("页/" + bookData.count + "页");
			}
			TextView textView = (TextView) findViewById(R.id.search_string);
			if (getResultType() == 100) {
				// For a keyword search, a result of "0" shows a no-results message; otherwise the
				// header shows the count from resultnum.
				if (bookData.result.equals("0")) {
					textView.setText("未搜索到相关书籍，热门书榜一样精彩！");
				} else {
					textView.setText("本次搜索结果共" + bookData.resultNum + "本");
				}
			} else {
				if (getResultType() == 200) {
					textView.setText(bookData.title);
				} else {
					if (getResultType() == 300) {
						textView.setText("最新上架");
					} else {
						if (getResultType() == 400) {
							textView.setText("每周热榜");
						}
					}
				}
			}
			listView = (ListView) findViewById(R.id.search_listview);
			listView.setOnItemClickListener(new BookListItemClickListener(this));
			listAdapter = new BookListAdapter(BookListActivity.this, this,
					bookData.entries);
			listView.setAdapter(listAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onDestroy() {
		coverBitmaps = null;
		// Setting busy here makes the activity look busy after destruction.
		busy = true;
		super.onDestroy();
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			new MenuDialog(this,new Handler(),2 ).show();
			handled = true;
			break;
		default:
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}
}
