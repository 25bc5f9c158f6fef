/*
 * Lists the card recharge entries passed in the launching intent and, when one is tapped, opens
 * CardSendActivity with that single entry. The list and the click handler both index the same
 * cards field, so a row position is a list index.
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
 * 充值卡充值
 * 
 */
public class CardActivity extends PayBaseActivity implements
		OnItemClickListener {
	BaseAdapter adapter;
	ListView listView;
	TextView titleView;
	/**
	 * Raw list of PayItem objects from the "data" extra. CardListAdapter reads it through this
	 * field for the row count and the titles.
	 */
	ArrayList cards;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		cards = (ArrayList) intent.getSerializableExtra("data");
		setContentView(R.layout.pay_card);
		titleView = (TextView) findViewById(R.id.pay_card_title);
		titleView.setText("充值卡充值");
		adapter = new CardListAdapter(this);
		listView = (ListView) findViewById(R.id.pay_card_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Logger.log("==================", "item clicked=" + position);
		// Keeps a tap outside the list bounds from reaching cards.get.
		if(position<cards.size()){
			Intent intent = new Intent(this,CardSendActivity.class);
			PayItem card = (PayItem)cards.get(position);
			Logger.log("==================", card.toString());
			// Only the tapped PayItem is passed on, serialized under the same "data" key that
			// CardSendActivity reads.
			intent.putExtra("data", card);
			startActivity(intent);
		}
	}

}
