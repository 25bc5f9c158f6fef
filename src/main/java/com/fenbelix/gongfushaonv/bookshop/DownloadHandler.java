/*
 * Main-thread handler for the download address page. Message 1 carries a DownloadItem, which is
 * checked for a mounted card, a clashing file name and free space before DownloadActivity is
 * started with it under the extra new.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.BaseActivity;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.download.DownloadActivity;
import com.fenbelix.gongfushaonv.download.DownloadItem;

//for 处理下载  判断存储卡、重名文件和空间后打开下载页
final class DownloadHandler extends Handler {
	final DownLoadAddressActivity activity;

	DownloadHandler(DownLoadAddressActivity downLoadAddressActivity){
		activity = downLoadAddressActivity;
	}
	
	@Override
	public void handleMessage(Message message) {
		if(!Thread.currentThread().isInterrupted())
			switch (message.what) {
			case 1:
				// message.obj must be a DownloadItem, which DownloadStartThread sends.
				DownloadItem di = (DownloadItem) message.obj;
				
				// Without a card the item is dropped with a toast and no other check runs.
				if (BaseActivity.isSdCardMounted()){
					String name = di.name+"."+di.extension;
					// findBookFile result: 0 stops with error toast 4; a positive number is
					// appended to the name; a negative one goes straight to the free-space check.
					int flag = BaseActivity.findBookFile(name);
					if(flag == 0){
						Toast.makeText(activity, R.string.search_urlerror4, Toast.LENGTH_LONG).show();
					}else if(flag >0){
						// e.g. name "book" with flag 2 becomes "book(2)".
						di.name = di.name+"("+flag+")";
						// The renamed item passes the same free-space check as the other branch
						// and either opens DownloadActivity or shows error toast 5.
						if(BaseActivity.hasFreeSpace(di.size)){
								
							Intent intent = new Intent();
							intent.putExtra("new", di);
							intent.setClass(activity, DownloadActivity.class);
							activity.startActivity(intent);
						}else{
							Toast.makeText(activity, R.string.search_urlerror5, Toast.LENGTH_LONG).show();
						}
					}else{
						// Same check and launch as the renamed branch, using the unchanged name.
						if(BaseActivity.hasFreeSpace(di.size)){
								
							Intent intent = new Intent();
							intent.putExtra("new", di);
							intent.setClass(activity, DownloadActivity.class);
							activity.startActivity(intent);
						}
						else
							Toast.makeText(activity, R.string.search_urlerror5, Toast.LENGTH_LONG).show();
					}
					
				}else{
					Toast.makeText(activity, "无法下载 ，没找到存储卡", Toast.LENGTH_LONG).show();
				}
				break;
			}
	}
}
