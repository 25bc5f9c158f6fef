/*
 * Displays one "other" recharge entry passed as a serialized PayItem. Its title goes in the header
 * and its description goes in the body; PayDataLoader has already normalised the line breaks.
 */
package com.fenbelix.gongfushaonv.pay;

import android.os.Bundle;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;

public class OtherActivity extends PayBaseActivity {
	PayItem item;
	TextView contentView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		item = (PayItem)getIntent().getSerializableExtra("data");
		setContentView(R.layout.pay_other);
		titleText = (TextView) findViewById(R.id.pay_other_title);
		contentView = (TextView)findViewById(R.id.pay_other_content);
		titleText.setText(item.title);
		contentView.setText(item.description);
	}
}
