/*
 * Shares a book file through the system chooser, or, when direct sharing is off, passes the item
 * position to the host's long-click handler.
 */
package com.fenbelix.gongfushaonv.library;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public final class BookSharer {

	private BookListListener host = null;
	private String filePath = "";

	public BookSharer(BookListListener host) {
		super();
		this.host = host;
	}
	
	/**
	 * filePath is stored in the field before either branch, but only the direct branch reads it,
	 * sending it as a file URI stream with subject and message text built from fileTitle.
	 */
	public final void share(boolean directShare, String filePath, int position , String fileTitle){
		this.filePath=filePath;
		if(directShare){
			File bookFile=new File(this.filePath);
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
		    sendIntent.setType("application/octet-stream");
		    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(bookFile));
		    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "推荐你读一下《"+fileTitle+"》");
		    
		    sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi,最近在用悦书看书，这本《"+fileTitle+"》很不错，推荐你有时间也看看，到m.bookapp.example下载悦书就可以在手机上看书了:)");    
		    
		    // Any exception from creating or launching the chooser is swallowed, so a failed share
		    // does nothing visible.
		    try {
		    	Intent chooser = Intent.createChooser(sendIntent, "share");
		    	host.launchIntent(chooser);
			} catch (Exception e) {
				
			}
		}else{
			host.onItemLongClicked(position);
		}
	}
}
