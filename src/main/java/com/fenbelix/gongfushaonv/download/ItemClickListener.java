/*
 * On a row tap, reloads the stored download list into the activity and opens DownloadManager's
 * menu dialog, wired to DownloadEventHandler, for the item at the tapped position.
 */
package com.fenbelix.gongfushaonv.download;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
	final DownloadActivity activity;

	ItemClickListener(DownloadActivity activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	@Override
	public final void onItemClick(AdapterView adapterView, View view, int position,
								  long id) {
		activity.downloads = activity.manager.loadDownloadList();
		activity.manager.showDownloadDialog(activity, (DownloadItem) activity.downloads.elementAt(position));
	}
	 
}
