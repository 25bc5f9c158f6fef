/*
 * Shows a title, a message and one or two buttons, and reports the user's choice to a caller's
 * Handler as an empty message. The OK button sends what 0; the cancel button, or cancelling the
 * dialog by back key or outside touch, sends what 1. The views are looked up and filled in
 * onCreate from the strings and button count given to the constructor, so none of them exist until
 * the dialog is first shown.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;

public final class ConfirmDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener
{
	private Handler handler;
	private String title;
	private String content;
	private int buttonCount;
	private TextView titleView;
	private TextView contentView;
	private Button okButton;
	private Button cancelButton;

	public ConfirmDialog(Context context, Handler handler, String title, String content,
			int buttonCount)
	{
		super(context, R.style.noback_dialog);

		this.handler = handler;
		this.title = title;
		this.content = content;
		this.buttonCount = buttonCount;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// Cancelling reports the same code as the cancel button, so the caller sees one outcome
		// for both.
		this.handler.sendEmptyMessage(1);
	}

	@Override
	public final void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.confirm_ok:
				// The dialog is dismissed before the handler is told; clicks from any other view
				// match no case and are ignored.
				dismiss();
				this.handler.sendEmptyMessage(0);
				break;
			case R.id.confirm_cancel:
				dismiss();
				this.handler.sendEmptyMessage(1);
				break;
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm_middle);
		// The dialog is its own cancel listener, which routes cancellation to onCancel and code 1.
		setOnCancelListener(this);

		this.titleView = (TextView) findViewById(R.id.confirm_title);
		this.titleView.setText(this.title);

		this.contentView = (TextView) findViewById(R.id.confirm_content);
		this.contentView.setText(this.content);

		this.okButton = (Button) findViewById(R.id.confirm_ok);
		this.okButton.setText("确 定");
		this.okButton.setOnClickListener(this);

		this.cancelButton = (Button) findViewById(R.id.confirm_cancel);
		// With buttonCount of 1 or less, OK or cancelling the dialog are the only ways out.
		if (this.buttonCount > 1)
		{
			this.cancelButton.setVisibility(View.VISIBLE);
			this.cancelButton.setText("取 消");
			this.cancelButton.setOnClickListener(this);
		}
		else
		{
			this.cancelButton.setVisibility(View.GONE);
		}
	}
}
