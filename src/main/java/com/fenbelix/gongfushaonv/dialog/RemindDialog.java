/*
 * Shows a message with OK and close buttons. Their touch listeners read the package-visible
 * buttons, activity and callback fields and decide what happens on release.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;

/** 提醒 */
public final class RemindDialog extends Dialog {
	/**
	 * The context must be an Activity because of the cast. remind must not be null, since onCreate
	 * calls equals on it.
	 */
	public RemindDialog(Context context, String remind) {
		super(context, R.style.noback_dialog);
		this.activity = (Activity) context;
		this.message = remind;
	}

	private TextView titleView;
	Button okButton;
	Button closeButton;
	private String message;
	
	Activity activity;
	/**
	 * Null unless setCallback is called. With no callback, the OK button starts the quit sequence.
	 */
	RemindResultListener callback;
	
	public final void setCallback(RemindResultListener callback) {
		this.callback = callback;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_remind);
		
		titleView = (TextView) this.findViewById(R.id.tishi_content);
		// An empty message keeps the text from the dialog_remind layout instead of clearing it.
		if (!message.equals("")) {
			titleView.setText(message);
		}
		okButton = (Button) this.findViewById(R.id.tishi_button_ok);
		okButton.setOnTouchListener(new RemindOkTouchListener(this));
		closeButton = (Button) this.findViewById(R.id.tishi_button_close);
		closeButton.setOnTouchListener(new RemindCloseTouchListener(this));
	}
}
