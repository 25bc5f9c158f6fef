/*
 * Checks off the UI thread whether a book can be downloaded and, if so, opens DownloadActivity
 * with the item as the "new" extra. Each refusal is posted to the activity's handler as a code
 * that BookInfoHandler shows as a toast: -1 not enough space, -2 the file lookup returned 0, -3 no
 * card, -4 an exception. The finally block resets downloadCancelled and dismisses the loading
 * dialog on every exit, including the early return for a cancelled download.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.content.Intent;
import android.os.Message;

import com.fenbelix.gongfushaonv.BaseActivity;
import com.fenbelix.gongfushaonv.dialog.LoadingDialog;
import com.fenbelix.gongfushaonv.download.DownloadActivity;
import com.fenbelix.gongfushaonv.download.DownloadItem;

/**
 * 判断是否能下载
 *
 */
final class BookInfoDownloadThread extends Thread {
	final BookInfoActivity activity;// 书籍详细信息
	final DownloadItem item; // 待下载书籍
	final LoadingDialog progressDialog;// 自定义对话框

	// 构造函数
	BookInfoDownloadThread(BookInfoActivity activity, DownloadItem item,
			LoadingDialog progressDialog) {
		super();
		this.activity = activity;
		this.item = item;
		this.progressDialog = progressDialog;
	}

	@Override
	public final void run() {
		// The one-second sleep gives the back key time to set downloadCancelled before any check
		// runs.
		try {
			// 系统休眠1秒
			sleep(1000L);
			// 用户已取消
			if (activity.downloadCancelled) {
				return;
			}
			// 判断SD CARD 状态
			if (BaseActivity.isSdCardMounted()) {
				// 符合下载条件
				// 统计书籍名字、备注名和书籍大小
				String name = item.name;
				String fileNameWithExtension = name + "." + item.extension;
				// 判断SD CARD是否有待下载的书籍
				int fileCount = BaseActivity
						.findBookFile(fileNameWithExtension);
				if (fileCount != 0) {
					// 可以下载
					if (fileCount > 0) {
						// A positive count is appended to the name, e.g. "abc" with count 2
						// becomes "abc(2)", and is written back to the item that DownloadActivity
						// receives.
						name = name + "(" + fileCount + ")";
						item.name = name;
					}
					// 该书籍是否可以下载,SD卡空间是否足够
					if (BaseActivity.hasFreeSpace(item.size)) {
						// 下载
						// 统计下载书籍并添加到新任务,下载线程
						Intent intent = new Intent();
						intent.putExtra("new", this.item);
						intent.setClass(activity, DownloadActivity.class);
						activity.startActivity(intent);
					} else {
						// 空间不足
						// 统计提示错误信息填充到handler
						Message msg = new Message();
						msg.what = -1;
						activity.handler.sendMessage(msg);
					}
				} else {
					// 该文件已经下载过
					// 统计提示错误信息填充到handler
					Message msg = new Message();
					msg.what = -2;
					activity.handler.sendMessage(msg);
				}
			} else {
				// 没有存储卡
				// 统计提示错误信息填充到handler
				Message msg = new Message();
				msg.what = -3;
				activity.handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 统计错误信息填充到handler
			Message msg = new Message();
			msg.what = -4;
			activity.handler.sendMessage(msg);
		} finally {
			activity.downloadCancelled = false;
			progressDialog.dismiss();
		}
	}
}
