/*
 * Lists the sms recharge entries from the launching intent through SmsAdapter and loads the user
 * id that SmsClickListener puts into each message template. Row taps are only logged; sending
 * starts from a row's icon.
 */
package com.fenbelix.gongfushaonv.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.db.Logger;

import java.util.ArrayList;

public class SmsActivity extends PayBaseActivity implements OnItemClickListener{
	/**
	 * Tags log output with PayMainActivity's class name.
	 */
	private static final String TAG = PayMainActivity.class.getSimpleName();
	String phoneNumber;
	SmsActivity activity;
	ListView listView;
	BaseAdapter adapter;
	
	ArrayList items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.pay_list);
		items =(ArrayList) getIntent().getSerializableExtra("data");
		// Set here, before the adapter is attached, because SmsAdapter inflates rows through
		// owner.inflater.
		inflater = LayoutInflater.from(this);
		titleText = (TextView) findViewById(R.id.pay_list_title);
		titleText.setText("短信充值");
		listView = (ListView) findViewById(R.id.pay_list_view);
		listView.setOnItemClickListener(this);
		
		adapter=new SmsAdapter(this);
		listView.setAdapter(adapter);
		
		// Read once at creation. Every later icon click uses this stored value.
		phoneNumber = AppUtils.getUserId(this);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Logger.log(TAG,"item clicked");
	}

}
