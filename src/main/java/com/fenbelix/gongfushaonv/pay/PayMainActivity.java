/*
 * Main recharge menu. It shows a loading label and starts LoadThread to fetch data through
 * PayDataLoader. PayMainHandler fills the list from the loader's titles once the thread reports.
 * Taps open the sms screen, the card screen or one other entry, each passed as the "data" extra.
 */
package com.fenbelix.gongfushaonv.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.Logger;

import java.util.ArrayList;

/**
 * 充值主界面
 * 
 */
public class PayMainActivity extends PayBaseActivity implements
		OnItemClickListener {
	static final String TAG = PayMainActivity.class.getSimpleName();

	ListView listView;
	TextView loadingView;
	PayDataLoader loader;

	BaseAdapter adapter;
	PayMainActivity activity;
	ArrayList titles;
	/**
	 * Request address: the "url" extra when present, otherwise the built-in default.
	 */
	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.pay_list);
		loadingView = (TextView) findViewById(R.id.pay_list_loading);
		loadingView.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.pay_list_title);
		titleText.setText("星云充值");
		listView = (ListView) findViewById(R.id.pay_list_view);

		Intent intent = getIntent();
		if (intent.hasExtra("url")) {
			url = intent.getStringExtra("url");
			String message = "url from intent: " + url;
			Logger.log(TAG, message);
		} else {
			url = "http://recharge.example/api/olread/sso/recharge.j";
		}

		loader = new PayDataLoader(this);
		// Created here on the UI thread, so LoadThread's messages are handled on the UI thread,
		// where the views may be changed.
		PayMainHandler handler = new PayMainHandler(this);
		LoadThread thread = new LoadThread(this, handler);
		thread.start();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String message = "item clicked index= " + position;
		Logger.log(TAG, message);
		// Positions follow the titles order: 0 is the sms section, 1 the card section, and 2
		// upward one other entry each. For example, position 3 opens otherItems index 1.
		switch (position) {
		case 0:// 短信充值
			Intent smsIntent = new Intent(this, SmsActivity.class);
			smsIntent.putExtra("data", loader.smsItems);
			startActivity(smsIntent);
			break;
		case 1:// 充值卡充值
			Intent cardIntent = new Intent(this, CardActivity.class);
			cardIntent.putExtra("data", loader.cardItems);
			startActivity(cardIntent);
			break;
		case 2:// 其他充值
		case 3:
		case 4:
		case 5:
		case 6:
			int i = position - 2;
			PayItem item = (PayItem) loader.otherItems.get(i);
			Intent otherIntent = new Intent(this, OtherActivity.class);
			otherIntent.putExtra("data", item);
			startActivity(otherIntent);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.log(PayMainActivity.class, "onresume");

		// adapter stays null until a load succeeds, so a resume before then does nothing.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

}
