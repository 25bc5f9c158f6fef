/*
 * Main-thread dispatcher for download events. DownloadThread posts its item as obj with 1 for
 * progress, 3 for done, 12 for paused, -99 for a bad HTTP status (kept in "code") and -100 for
 * other errors; each case saves the item under "DownloadList" in DownloadManager.storage and then
 * sends 1000 to the screen handler so the list redraws. Codes 11 and 13 are not sent by
 * DownloadThread; showDownloadDialog passes this handler to the menu dialog. Every case reads
 * DownloadManager's static fields, so getInstance must have run first.
 */
package com.fenbelix.gongfushaonv.download;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.book.BookInfo;
import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.library.BookLibrary;

import java.io.File;

final class DownloadEventHandler extends Handler {

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public final void handleMessage(Message msg) {
        try {
            if (!Thread.currentThread().isInterrupted()) {
                // Each case saves before sending 1000, so the adapter's reload sees the new state.
                switch (msg.what) {
                    // 更新进度
                    case 1:
                        DownloadItem item = (DownloadItem) msg.obj;
                        DownloadManager.storage.updateDownload(item, "DownloadList");

                        if (DownloadManager.handler != null) {
                            DownloadManager.handler.sendEmptyMessage(1000);
                        }
                        break;
                    // 其它错误
                    case -100:
                        DownloadItem failedItem = (DownloadItem) msg.obj;
                        DownloadManager.storage.updateDownload(failedItem, "DownloadList");

                        if (DownloadManager.handler != null) {
                            DownloadManager.handler.sendEmptyMessage(1000);
                        }
                        // Toasts use the activity last given to getInstance.
                        Toast.makeText(DownloadManager.activity, "下载数据异常", Toast.LENGTH_LONG)
                                .show();
                        break;
                    // 连接错误
                    case -99:
                        DownloadItem errorItem = (DownloadItem) msg.obj;
                        DownloadManager.storage.updateDownload(errorItem, "DownloadList");

                        if (DownloadManager.handler != null) {
                            DownloadManager.handler.sendEmptyMessage(1000);
                        }

                        // The status DownloadThread put in the message data, e.g. 404.
                        int code = msg.getData().getInt("code");
                        Toast.makeText(DownloadManager.activity, "连接异常，错误代码：" + code, Toast.LENGTH_LONG)
                                .show();
                        break;
                    // 下载暂停
                    case 12:
                        DownloadItem pausedItem = (DownloadItem) msg.obj;
                        DownloadManager.storage.updateDownload(pausedItem, "DownloadList");

                        if (DownloadManager.handler != null) {
                            DownloadManager.handler.sendEmptyMessage(1000);
                        }
                        break;
                    // 下载任务
                    case 13:
                        DownloadItem removedItem = (DownloadItem) msg.obj;
                        // Stops this item's DownloadThread alone.
                        if (removedItem.state == 1) {
                            DownloadThread.running.remove(removedItem.id);
                        }

                        // When isChecked is set the saved file and cover are deleted as well;
                        // otherwise only the list entry goes.
                        boolean isChecked = msg.getData().getBoolean("isChecked");
                        if (isChecked) {
                            if (removedItem.filePath != null && !removedItem.filePath.equals("")) {
                                File textFile = new File(removedItem.filePath);
                                if (textFile.exists()) {
                                    textFile.delete();
                                }
                            }

                            if (removedItem.coverPath != null && !removedItem.coverPath.equals("")) {
                                File pictureFile = new File(removedItem.coverPath);
                                if (pictureFile.exists()) {
                                    pictureFile.delete();
                                }
                            }
                        }

                        // Deletes the stored entry and sends 1000 itself.
                        DownloadManager.removeDownload(removedItem);
                        break;
                    // 重新下载
                    case 11:
                        DownloadItem restartItem = (DownloadItem) msg.obj;

                        // The restart resumes from item.progress through the Range header.
                        // Creating the thread marks this item as running again.
                        DownloadThread thread = new DownloadThread(DownloadManager.activity, restartItem);
                        // Events go to the handler made by the latest getInstance call, which may
                        // be a newer instance than this one.
                        thread.setHandler(DownloadManager.eventHandler);
                        thread.start();
                        break;
                    // 下载成功
                    case 3:
                        DownloadItem doneItem = (DownloadItem) msg.obj;

                        BookInfo newBook = new BookInfo();
                        newBook.title = doneItem.name;
                        newBook.description = "";
                        newBook.filePath = doneItem.filePath;
                        newBook.author = doneItem.author;

                        // The cover is loaded only when a cover file was recorded.
                        if (doneItem.coverPath != null && !doneItem.coverPath.equals("")) {
                            newBook.cover = AppUtils.loadBitmap(doneItem.coverPath);
                        }

                        // Keeps the path from "/sdcard" on, e.g. "/mnt/sdcard/byread/a.txt"
                        // becomes "/sdcard/byread/a.txt"; > 0 leaves a path that already starts
                        // with it unchanged.
                        if (newBook.filePath.indexOf("/sdcard") > 0) {
                            newBook.filePath = newBook.filePath.substring(newBook.filePath
                                    .indexOf("/sdcard"));
                        }

                        // Both outcomes save the item and refresh the list; only the toast
                        // differs.
                        if (new BookLibrary(DownloadManager.activity).addBook(newBook,
                                                                              DownloadManager.activity)) {
                            DownloadManager.storage.updateDownload(doneItem, "DownloadList");

                            if (DownloadManager.handler != null) {
                                DownloadManager.handler.sendEmptyMessage(1000);
                            }
                            Toast.makeText(DownloadManager.activity, "下载完成，成功添加到本地书库",
                                           Toast.LENGTH_LONG).show();
                        } else {
                            DownloadManager.storage.updateDownload(doneItem, "DownloadList");
                            if (DownloadManager.handler != null) {
                                DownloadManager.handler.sendEmptyMessage(1000);
                            }
                            Toast.makeText(DownloadManager.activity, "添加到本地书库失败", Toast.LENGTH_LONG)
                                    .show();
                        }

                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.handleMessage(msg);
    }
}
