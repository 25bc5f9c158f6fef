/*
 * Turns a tapped download address into a DownloadItem and hands it to
 * DownLoadAddressActivity.startDownload. Author and cover bytes are fixed per listener, while
 * name, format, size and URL come from the row's map in bookInfo.itemList.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.view.View;
import android.widget.AdapterView;

import com.fenbelix.gongfushaonv.download.DownloadItem;
import com.fenbelix.gongfushaonv.db.AppUtils;

import java.util.HashMap;

final class DownloadItemClickListener implements AdapterView.OnItemClickListener {
	final DownLoadAddressActivity activity;
	final String author;
	final byte[] cover;
	
	DownloadItemClickListener(DownLoadAddressActivity downLoadAddressActivity,
			String author, byte[] cover){
		activity = downLoadAddressActivity;
		this.author = author;
		this.cover = cover;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) {
		final DownloadItem di = new DownloadItem();
		di.name = toFileName((String)((HashMap)activity.bookInfo.itemList.get(pos)).get("title"));
		di.author = author;
		di.extension = (String)((HashMap)activity.bookInfo.itemList.get(pos)).get("type");
		// size must be a decimal integer string, or parseInt throws out of onItemClick.
		di.size = Integer.parseInt((String)((HashMap)activity.bookInfo.itemList.get(pos)).get("size"));
		di.progress = 0;
		di.url = (String)((HashMap)activity.bookInfo.itemList.get(pos)).get("downurl");
		di.filePath = null;
		if(cover!=null)
			di.coverPath = AppUtils.saveToFile(di.name + ".l", cover);
		else
			di.coverPath = null;
		di.state = 1;
		di.index = -1;
		di.downloadType = 1;
		DownLoadAddressActivity.startDownload(activity, di);
	}

	/**
	 * Turns each / and \ into _, so a/b becomes a_b, and returns null for a null title.
	 */
	private static String toFileName(String title) {
		if (title == null)
			return null;
		return title.replace('/', '_').replace('\\', '_');
	}

}
