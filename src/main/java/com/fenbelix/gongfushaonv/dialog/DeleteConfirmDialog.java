/*
 * Asks whether to delete a download item. On yes, it sends the caller's Handler a message with
 * what 13, the item as obj and the checkbox state under "isChecked" in its data bundle; no just
 * dismisses without a message. onCreate decides the checkbox: only for an item in state 3 is it
 * shown and left unchecked for the user to choose, and in every other state it is checked and
 * hidden.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.download.DownloadItem;

public final class DeleteConfirmDialog extends Dialog implements View.OnClickListener
{
	private Handler handler;
	private DownloadItem book;
	private CheckBox deleteFileCheckBox;
	private TextView messageView;
	private Button yesButton;
	private Button noButton;

	public DeleteConfirmDialog(Context context, Handler handler, DownloadItem book)
	{
		super(context, R.style.noback_dialog);

		this.handler = handler;
		this.book = book;
	}

	@Override
	public final void onClick(View v)
	{
		if (v == this.yesButton)
		{
			Message msg = new Message();
			msg.what = 13;
			msg.obj = this.book;
			// The checkbox is read at click time, so the flag reflects the user's last toggle.
			msg.getData().putBoolean("isChecked",
					this.deleteFileCheckBox.isChecked());
			this.handler.sendMessage(msg);

			dismiss();
		}
		else if (v == this.noButton)
		{
			dismiss();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_del_list);

		this.messageView = (TextView) findViewById(R.id.TextView01);
		this.messageView.setText("是否删除这本书籍？");

		this.deleteFileCheckBox = (CheckBox) findViewById(R.id.lib_det_delfile);
		// Example: an item in state 1 or 2 gets a hidden, checked box, so yes sends isChecked as
		// true.
		if (this.book.state != 3)
		{
			this.deleteFileCheckBox.setChecked(true);
			this.deleteFileCheckBox.setVisibility(View.INVISIBLE);
		}
		else
		{
			this.deleteFileCheckBox.setChecked(false);
			this.deleteFileCheckBox.setVisibility(View.VISIBLE);
		}

		this.yesButton = (Button) findViewById(R.id.lib_det_delFile_yesButton);
		this.yesButton.setOnClickListener(this);

		this.noButton = (Button) findViewById(R.id.NoButton);
		this.noButton.setOnClickListener(this);
	}
}
