/*
 * Shows the user's book-coin balance and offers recharge or close. The constructor parses a JSON
 * reply carrying result, balance and recharge fields into a BalanceInfo; onCreate turns it into a
 * message, and RechargeButtonTouchListener reads the recharge address from it. The context must be
 * an Activity, because that listener starts the payment screen from it.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.bookshop.BalanceInfo;
import com.fenbelix.gongfushaonv.bookshop.BookJsonParser;

import org.json.JSONObject;

public final class RechargeDialog extends Dialog
{
	Activity activity;
	BalanceInfo balance;

	public RechargeDialog(Context context, String jsonString)
	{
		super(context, R.style.noback_dialog);
		activity = (Activity) context;
		
		try
		{
			new BookJsonParser();
		    BalanceInfo info = new BalanceInfo();
		    JSONObject jObject = new JSONObject(jsonString);
		    info.result = jObject.getString("result").toString();
		    info.balance = jObject.getString("balance").toString();
		    info.rechargeUrl = jObject.getString("recharge").toString();
		    balance = info;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_remind);
		
		TextView textView = (TextView) findViewById(R.id.tishi_content);
		String text = "";
		
		// A result of "0" shows the balance and "1" reports an unknown user; any other value falls
		// back to a generic failure message. Example: result "0" with balance "12" shows the
		// balance text ending in 12.
		if (balance.result.equals("0"))
			text = "您当前的书币余额为：" + balance.balance;
		else if (balance.result.equals("1"))
			text = "您要查询的用户不存在";
		else
			text = "查询失败，请稍后再试";
		
		textView.setText(text);
		
		Button button = (Button) findViewById(R.id.tishi_button_ok);
		button.setText("充 值");
		button.setOnTouchListener(new RechargeButtonTouchListener(this, button));

		button = (Button) findViewById(R.id.tishi_button_close);
		// The close button keeps its layout text; its listener only restores the look and
		// dismisses.
		button.setOnTouchListener(new CloseTouchListener(this, button));
	}
}
