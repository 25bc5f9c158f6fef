/*
 * Shows one card recharge entry, collects a card number and password, and hands them to
 * SendCardTask. Two text watchers keep cardNumber and cardPassword in step with the inputs. The OK
 * button starts the task only when both values pass the empty check, and cancel just closes the
 * screen.
 */
package com.fenbelix.gongfushaonv.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.db.Logger;

public class CardSendActivity extends PayBaseActivity implements OnClickListener{
	/**
	 * Self-reference that SendCardTask uses for toasts, the network request and finishing the
	 * screen.
	 */
	CardSendActivity activity;
	PayItem item;
	
	EditText numberInput;
	EditText passInput;
	Button okButton;
	Button cancelButton;
	
	TextView descriptionView;
	
	
	/**
	 * Both stay null until the matching watcher fires on the first edit.
	 */
	String cardNumber;
	String cardPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		Intent intent =getIntent();
		Logger.log(CardSendActivity.class,"Intent: "+intent)	;
		// The entry arrives as a serialized PayItem. Its title fills the header and its
		// description fills the tips text.
		item = (PayItem)intent.getSerializableExtra("data");
		
		setContentView(R.layout.pay_card_send);
		titleText = (TextView)findViewById(R.id.pay_card_send_title);
		titleText.setText(item.title);
		okButton=(Button)findViewById(R.id.pay_card_ok);	
		okButton.setOnClickListener(this);
		cancelButton=(Button)findViewById(R.id.pay_card_cancel);
		cancelButton.setOnClickListener(this);
		
		descriptionView = (TextView) findViewById(R.id.pay_card_description);
		descriptionView.setText(item.description);
		numberInput = (EditText) findViewById(R.id.pay_card_num);
		numberInput.addTextChangedListener(new CardNumWatcher(this));
		passInput = (EditText) findViewById(R.id.pay_card_pass);
		passInput.addTextChangedListener(new CardPassWatcher(this));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_card_ok:
			if (AppUtils.isEmpty(cardNumber) || AppUtils.isEmpty(cardPassword)) {
				Toast.makeText(activity, "卡号和密码都不能为空", Toast.LENGTH_SHORT)
						.show();
			} else {
				// A new task is made on each click because an AsyncTask instance can run only
				// once.
				SendCardTask task = new SendCardTask(this);
				task.execute();
			}
			break;

		case R.id.pay_card_cancel:
			finish();
			break;
		}
	}
}
