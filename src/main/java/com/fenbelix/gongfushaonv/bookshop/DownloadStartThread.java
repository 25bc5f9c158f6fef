/*
 * Waits one second off the main thread, then posts the item to the activity's handler as message
 * 1. DownloadHandler runs the card, name and space checks there, and the loading dialog is
 * dismissed in finally either way.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Message;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.dialog.LoadingDialog;
import com.fenbelix.gongfushaonv.download.DownloadItem;

/**
 * 下载事件
 */
final class DownloadStartThread extends Thread{
	final DownLoadAddressActivity activity;
	final DownloadItem item;
	final LoadingDialog dialog;
	
	DownloadStartThread(DownLoadAddressActivity downLoadAddressActivity,
			DownloadItem item, LoadingDialog dialog){
		activity = downLoadAddressActivity;
		this.item = item;
		this.dialog = dialog;
	}
	
	@Override
	public void run(){
		try{
			sleep(1000);
			Message m = new Message();
			m.what = 1;
			m.obj = item;
			activity.handler.sendMessage(m);
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
		}finally{
			dialog.dismiss();
		}
	}

}
