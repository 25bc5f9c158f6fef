/*
 * Builds the book category screen from the JSON string in the "jsonResult" extra. Each element of
 * its "sortlist" array becomes a map with the keys sortid, sort, sortcover, sortintro and sorturl,
 * and the maps are collected in categoryData.entries. A SortCoverLoader thread is then started
 * with this activity, and the ListView is bound through BookCategoryAdapter with a
 * CategoryItemClickListener. The destroyed flag is false from onCreate until onDestroy sets it
 * true, and the menu key opens a MenuDialog.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.BaseActivity;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.dialog.MenuDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookCategoryActivity extends BaseActivity {
	ArrayList items = new ArrayList();
	BookCategoryAdapter adapter;
	BalanceInfo categoryData;
	boolean destroyed;
	Handler handler = new CategoryHandler(this);

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.bookshop_category);
		destroyed = false;
		try {
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			String jsonResult = extras.getString("jsonResult");
			BalanceInfo balanceInfo = new BalanceInfo();
			// A missing extra, text that is not valid JSON, or a missing key throws here or in the
			// loop. The catch at the end only prints the trace, so the title and the list are left
			// unset.
			JSONObject object = new JSONObject(jsonResult);
			JSONArray jsonArray = object.getJSONArray("sortlist");
			int index = 0;
			while (index < jsonArray.length()) {
				HashMap map = new HashMap();
				map.put("sortid", jsonArray.getJSONObject(index).getString(
						"sortid").toString());
				map
						.put("sort", jsonArray.getJSONObject(index).getString(
								"sort").toString());
				map.put("sortcover", jsonArray.getJSONObject(index).getString(
						"sortcover").toString());
				map.put("sortintro", jsonArray.getJSONObject(index).getString(
						"sortintro").toString());
				map.put("sorturl", jsonArray.getJSONObject(index).getString(
						"sorturl").toString());
				balanceInfo.entries.add(map);
				++index;
			}
			// This is assigned only after every entry has parsed, so the adapter is never given a
			// partial list.
			categoryData = balanceInfo;
			new SortCoverLoader(BookCategoryActivity.this).start();
			TextView textView = (TextView) findViewById(R.id.category_title_name);
			textView.setText("书 籍 分 类");
			ListView listView = (ListView) findViewById(R.id.bookshop_listview);
			listView.setOnItemClickListener(new CategoryItemClickListener(
				this));
			adapter = new BookCategoryAdapter(BookCategoryActivity.this, this,
					categoryData.entries);
			listView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// The menu key is consumed here; any other key goes to the base class.
			new MenuDialog(this, new Handler(),2).show();
			handled = true;
			break;
		default:
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

}
