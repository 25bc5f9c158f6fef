/*
 * List adapter over the Vector of DownloadItem loaded from DownloadManager's storage. refresh, run
 * for message 1000, swaps in a freshly loaded Vector instead of editing the old one, then redraws.
 * Rows are inflated once and reused through the ViewHolder kept in each row's tag.
 */
package com.fenbelix.gongfushaonv.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;

import java.util.Vector;

final class DownloadListAdapter extends BaseAdapter {
	private Vector items;
	private LayoutInflater inflater;
	final DownloadActivity activity;

	public DownloadListAdapter(DownloadActivity activity, Context context, Vector items) {
		this.activity = activity;
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	public final void refresh() {
		// After this the list no longer shows the Vector given to the constructor or
		// DownloadActivity.downloads.
		items = activity.manager.loadDownloadList();
		notifyDataSetChanged();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public final int getCount() {
		return items.size();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public final Object getItem(int position) {
		return items.elementAt(position);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public final long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// 加载列表项布局
			convertView = inflater.inflate(R.layout.download_list_item, null);

			holder = new ViewHolder(this);
			holder.icon = (ImageView) convertView.findViewById(R.id.download_icon);
			holder.name = (TextView) convertView.findViewById(R.id.download_name);
			holder.percent = (TextView) convertView.findViewById(R.id.download_percent);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.download_bar);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DownloadItem download = (DownloadItem) items.elementAt(position);

		// State codes: 1 running, 2 paused, 3 complete; 4, as DownloadThread sets on errors, and
		// any other value show the error icon.
		if (download.state == 1) {
			holder.icon.setBackgroundResource(R.drawable.download_run);
		} else if (download.state == 2) {
			holder.icon.setBackgroundResource(R.drawable.download_pause);
		} else if (download.state == 3) {
			holder.icon.setBackgroundResource(R.drawable.download_complete);
		} else {
			holder.icon.setBackgroundResource(R.drawable.download_error);
		}

		String name = download.name;
		// Names longer than 11 characters are cut to 10 plus "...", so an 11-character name is
		// shown whole.
		if (download.name.length() > 11) {
			name = download.name.substring(0, 10) + "...";
		}
		holder.name.setText(name);

		// Percent kept to two decimals: progress 1000 of size 3000 gives 33.333,
		// Math.round(3333.33) = 3333, then 3333/100f = 33.33, shown as "33.33%".
		float progress = download.progress * 100f / download.size;
		holder.percent.setText((Math.round(100 * progress) / 100f) + "%");

		// The bar works in raw byte counts.
		holder.progressBar.setMax(download.size);
		holder.progressBar.setProgress(download.progress);

		return convertView;
	}
}
