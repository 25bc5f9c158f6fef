/*
 * Supplies the four rows of the download menu list (open, start, pause and delete) and colors each
 * row from the state of the DownloadMenuDialog's book. Row views are recycled by the list: a
 * freshly inflated row stores its TextView as the view's tag, so a reused row finds it again
 * without another lookup.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;

final class DownloadMenuAdapter extends BaseAdapter
{
	final DownloadMenuDialog dialog;
	private LayoutInflater inflater = null;
	private TextView textView;
	/**
	 * Positions here match the cases in DownloadMenuItemClickListener, so the order must stay in
	 * step with it.
	 */
	private String[] labels = new String[] { "打  开", "开  始", "暂  停", "删  除" };

	public DownloadMenuAdapter(DownloadMenuDialog dialog, Context context)
	{
		this.dialog = dialog;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getCount()
	{
		return this.labels.length;
	}

	@Override
	public final Object getItem(int position)
	{
		return this.labels[position];
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;

		if (convertView == null)
		{
			view = this.inflater.inflate(R.layout.dialog_download_item, null);
			this.textView = ((TextView) view.findViewById(R.id.obj_String));
			view.setTag(this.textView);
		}
		else
		{
			view = convertView;
			// The textView field is only a scratch slot overwritten on each call; the tag is what
			// ties a row to its TextView.
			this.textView = ((TextView) view.getTag());
		}

		this.textView.setText(this.labels[position]);

		// Actions available in the item's current state get the first color
		switch (position)
		{
			case 0:
			{
				if (this.dialog.book.state == 3)
					this.textView.setTextColor(this.dialog.textColors[0]);
				else
					this.textView.setTextColor(this.dialog.textColors[1]);
				break;
			}
			case 1:
			{
				if (this.dialog.book.state == 2)
					this.textView.setTextColor(this.dialog.textColors[0]);
				else
					this.textView.setTextColor(this.dialog.textColors[1]);
				break;
			}
			case 2:
			{
				if (this.dialog.book.state == 1)
					this.textView.setTextColor(this.dialog.textColors[0]);
				else
					this.textView.setTextColor(this.dialog.textColors[1]);
				break;
			}
		}

		return view;
	}
}
