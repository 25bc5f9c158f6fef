/*
 * Static hub shared by the download screen, its threads and DownloadEventHandler. getInstance must
 * run before the other methods: each call points storage, activity and the screen handler at the
 * caller and makes a new DownloadEventHandler on the calling thread, which later threads report
 * to. The 1000 refresh message is sent only while a screen handler is set.
 */
package com.fenbelix.gongfushaonv.download;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.fenbelix.gongfushaonv.db.BookStore;
import com.fenbelix.gongfushaonv.dialog.DownloadMenuDialog;

import java.util.Vector;

public final class DownloadManager {
	private static DownloadManager instance = null;
	static Activity activity;
	static Handler handler;
	static Handler eventHandler;
	static BookStore storage;

	private DownloadManager() {
		instance = this;
	}

	/**
	 * 获取实例
	 *
	 * @param context
	 * @return
	 */
	public static DownloadManager getInstance(Context context, Handler h) {
		if (instance == null) {
			instance = new DownloadManager();
		}
		storage = BookStore.getInstance(context);
		// The context must be an Activity; toasts and the book library use it.
		activity = (Activity) context;
		handler = h;
		eventHandler = new DownloadEventHandler();
		return instance;
	}

	/**
	 * 加载下载列表
	 *
	 * @return
	 */
	public static Vector loadDownloadList() {
		return storage.queryDownloads("DownloadList");
	}

	/**
	 * 开始下载
	 *
	 * @param context
	 * @param item
	 */
	public static void startDownload(Context context, DownloadItem item) {
		// The item is stored and shown in the list before its thread starts.
		storage.insertDownload(item, "DownloadList");
		if (handler != null) {
			handler.sendEmptyMessage(1000);
		}

		DownloadThread thread = new DownloadThread(context, item);
		thread.setHandler(eventHandler);
		thread.start();
	}

	/**
	 * 从下载列表中移除
	 *
	 * @param item
	 */
	public static void removeDownload(DownloadItem item) {
		storage.deleteDownload(item, "DownloadList");
		if (handler != null) {
			handler.sendEmptyMessage(1000);
		}
	}

	/**
	 * 显示下载提示
	 *
	 * @param activity
	 * @param item
	 */
	public static void showDownloadDialog(Context activity, DownloadItem item) {
		DownloadMenuDialog menuDialog = new DownloadMenuDialog(activity, eventHandler, item);
		menuDialog.show();
	}

}
