/*
 * Background worker that fetches book details for a download. After a 500 ms pause it sends the
 * prepared ApiRequest, parses the JSON reply, checks storage and existing copies, and fetches the
 * cover. It then hands a DownloadItem to the activity's handler as message 10. Every failure path
 * posts message 100 instead, carrying an "error" string that WebViewHandler shows as a toast. If
 * the activity's cancelled flag is set once the request returns, nothing is posted. The finally
 * block clears that flag and dismisses the loading dialog whichever path ran.
 */
package com.fenbelix.gongfushaonv.blog;

import android.os.Message;

import com.fenbelix.gongfushaonv.BaseActivity;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.bookshop.BalanceInfo;
import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.dialog.LoadingDialog;
import com.fenbelix.gongfushaonv.download.DownloadItem;
import com.fenbelix.gongfushaonv.network.ApiRequest;
import com.fenbelix.gongfushaonv.network.ApiResponse;

import org.json.JSONObject;

final class BookDownloadThread extends Thread {
	final WebViewActivity activity;
	final ApiRequest request;
	final LoadingDialog dialog;

	/**
	 * Replaces both path separators with '_' so a server title or type cannot create subfolders,
	 * e.g. "a/b\c" becomes "a_b_c".
	 */
	private static String toFileName(String name) {
		return name.replace('/', '_').replace('\\', '_');
	}

	BookDownloadThread(WebViewActivity activity, ApiRequest request,
			LoadingDialog dialog) {
		this.activity = activity;
		this.request = request;
		this.dialog = dialog;
	}

	public final void run() {
		try {
			sleep(500);
			ApiResponse response = request.send();

			// Returning here still runs the finally block, so the flag is reset and the dialog
			// dismissed without any message being posted.
			if (activity.cancelled)
				return;

			Logger.debug("=WebViewDownload=", "statusCode = " + response.statusCode);
			Logger.debug("=WebViewDownload=", "content = " + response.content);
			switch (response.statusCode) {
			case 200:
				BalanceInfo balanceInfo;

				// A missing JSON key (getString throws) or a non-numeric size (parseInt throws)
				// lands in the catch below and becomes message 100.
				try {
					String json = response.content;
					balanceInfo = new BalanceInfo();
					JSONObject object = new JSONObject(json);
					balanceInfo.downUrl = object.getString("downurl");
					balanceInfo.cover = object.getString("cov");
					balanceInfo.bookId = object.getString("bookid");
					balanceInfo.author = object.getString("author");
					balanceInfo.title = toFileName(object.getString("title"));
					balanceInfo.type = toFileName(object.getString("type"));
					balanceInfo.size = object.getString("size");
					balanceInfo.intro = object.getString("intro");

					if (BaseActivity.isSdCardMounted()) {
						String path = balanceInfo.title + "."
								+ balanceInfo.type;
						int size = Integer.parseInt(balanceInfo.size);

						// A result of 0 is reported as an error. A positive n appends "(n)" to the
						// title, e.g. 2 turns "Book" into "Book(2)". A negative result keeps the
						// title unchanged.
						int copyNumber = BaseActivity.findBookFile(path);
						if (copyNumber == 0) {
							Message msg = new Message();
							msg.what = 100;
							msg.getData().putString(
									"error",
									activity.getString(R.string.search_urlerror4));
							activity.handler.sendMessage(msg);
						} else {
							if (copyNumber > 0) {// "书名(n).文件格式"
								balanceInfo.title += "(" + (copyNumber) + ")";
							}
							if (BaseActivity.hasFreeSpace(size)) {

								// download cover
								byte[] coverBuffer = null;
								// An empty cover string skips the fetch, leaving coverBuffer null
								// and therefore coverPath null below.
								if (!"".equals(balanceInfo.cover)) {
									coverBuffer = AppUtils.downloadBytes(activity, balanceInfo.cover);
								}

								// queue the book for the download screen
								DownloadItem newItem = new DownloadItem();
								newItem.name = balanceInfo.title;
								newItem.author = balanceInfo.author;
								newItem.extension = balanceInfo.type;
								newItem.size = Integer.parseInt(balanceInfo.size);
								newItem.progress = 0;
								newItem.url = balanceInfo.downUrl; // url
								newItem.filePath = null;
								if (coverBuffer != null) {
									// The cover file name uses the possibly suffixed title, so
									// each numbered copy gets its own cover file.
									String fileName = newItem.name + ".l";
									newItem.coverPath = AppUtils.saveToFile(
											fileName, coverBuffer);
								} else {
									newItem.coverPath = null;
								}
								newItem.state = 1;
								newItem.category = -1;
								newItem.mode = 1;

								Message msg = new Message();
								msg.what = 10;
								msg.getData().putSerializable("dData", newItem);
								activity.handler.sendMessage(msg);

							} else {// no free space
								Message msg = new Message();
								msg.what = 100;
								msg.getData().putString(
										"error",
										activity.getString(R.string.search_urlerror5));
								activity.handler.sendMessage(msg);
							}
						}
					} else {// no sdcard
						Message msg = new Message();
						msg.what = 100;
						msg.getData().putString("error", "无法下载 ，没找到存储卡");
						activity.handler.sendMessage(msg);
					}
				} catch (Exception e) {// parse fail
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 100;
					msg.getData().putString("error", "连接异常，服务器连接失败");
					activity.handler.sendMessage(msg);
				}
				break;
			// A status of -1 from send() is handled as a connection failure; any other non-200
			// code is put into the message text.
			case -1:// connection failed
				Message msg = new Message();
				msg.what = 100;
				msg.getData().putString("error", "服务器连接失败，请稍后再试");
				activity.handler.sendMessage(msg);

				break;
			default:
				Message msg1 = new Message();
				msg1.what = 100;
				msg1.getData().putString(
						"error",
						"连接失败，错误代码：" + response.statusCode);
				activity.handler.sendMessage(msg1);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 100;
			msg.getData().putString("error", "服务器连接异常终止");
			activity.handler.sendMessage(msg);
		} finally {
			activity.cancelled = false;
			dialog.dismiss();
		}
	}
}
