/*
 * Pops up a menu for one download item. It holds a titled list fed by DownloadMenuAdapter, whose
 * row taps go to DownloadMenuItemClickListener, and a close button driven by
 * MenuCloseTouchListener. Those helpers read the package-visible fields directly, so the fields
 * are state shared with them.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.download.DownloadActivity;
import com.fenbelix.gongfushaonv.download.DownloadItem;

public final class DownloadMenuDialog extends Dialog
{
	DownloadActivity activity;
	Handler handler;
	DownloadItem book;
	Button closeButton;
	int[] textColors;

	private TextView titleView;
	private ListView listView;

	public DownloadMenuDialog(Context context, Handler handler,
			DownloadItem book)
	{
		super(context, R.style.noback_dialog);
		// The adapter picks one of these two text colors for each row.
		this.textColors = new int[] { -8239616, -4222382 };

		// The cast requires the context to be a DownloadActivity; the menu uses it to inflate
		// rows, open the reader and show the delete dialog.
		this.activity = (DownloadActivity) context;
		this.handler = handler;
		this.book = book;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_download);

		this.titleView = (TextView) findViewById(R.id.dialogTitle);
		this.titleView.setText("菜单选择");

		this.listView = (ListView) findViewById(R.id.dialogListView);
		BaseAdapter adapter = new DownloadMenuAdapter(this, this.activity);
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(new DownloadMenuItemClickListener(
				this));
		this.closeButton = (Button) findViewById(R.id.dialogButton);
		this.closeButton.setText("关   闭");
		// The listener reaches the button through the closeButton field rather than holding its
		// own reference.
		this.closeButton.setOnTouchListener(new MenuCloseTouchListener(this));
	}
}
