/*
 * Runs on the thread that owns its looper and turns message codes from the activity's worker
 * threads into UI work. Negative codes show a toast: -6 shows text passed under "e", and -5 to -1
 * show fixed texts. Code 9 requests the next page, 10 starts a recharge request, 12 builds a
 * DownloadItem and starts it, and 13 and 14 open a RemindDialog whose callback continues the flow.
 * The rows of activity.books are read with their keys "title" and "size", so these must be present
 * for download codes.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.dialog.RemindDialog;
import com.fenbelix.gongfushaonv.download.DownloadItem;

import java.util.HashMap;

final class BookListHandler extends Handler {
    /**
     * Gives access to the activity's books, bookUrl, bookAuthor, coverImage and adapter, which the
     * cases read on the handler's thread.
     */
    final VIPBookListActivity activity;

    BookListHandler(VIPBookListActivity vipBookListActivity) {
        this.activity = vipBookListActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        // If the current thread is interrupted, every case is skipped, but super.handleMessage
        // still runs below.
        if (!Thread.currentThread().isInterrupted()) {
            switch (message.what) {
                // Workers put any error text under the key "e"; for example, PurchaseThread sends
                // "已经购买" here when the server answers result 2.
                case -6:
                    Toast.makeText(this.activity, message.getData().getString("e"), Toast.LENGTH_LONG).show();
                    break;
                // Codes -5 to -1 carry no data and each maps to one fixed toast text.
                case -5:
                    Toast.makeText(this.activity, "服务器连接失败，请稍后再试", Toast.LENGTH_LONG).show();
                    break;
                case -4:
                    Toast.makeText(this.activity, "未知错误，请再次尝试连接", Toast.LENGTH_LONG).show();
                    break;
                case -3:
                    Toast.makeText(this.activity, "无法下载 ，没找到存储卡", Toast.LENGTH_LONG).show();
                    break;
                case -2:
                    Toast.makeText(this.activity, "该文件已经下载过", Toast.LENGTH_LONG).show();
                    break;
                case -1:
                    Toast.makeText(this.activity, "剩余空间不足", Toast.LENGTH_LONG).show();
                    break;
                case 9:
                    try {
                        // The next page starts after the rows already loaded. With 20 books, the
                        // url becomes bookUrl + "&first_itm_idx=20".
                        String url = this.activity.bookUrl + "&first_itm_idx=" + this.activity.books.size();
                        Logger.log("VIPBookListActivity", "url=" + url);
                        VIPBookListActivity.loadMore(this.activity, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs even when loadMore throws, so the adapter still gets the list
                    // without the removed row.
                    this.activity.adapter.refresh(this.activity.books);
                    break;
                // Reads the target url and row index from the bundle and hands both to the
                // activity's recharge request.
                case 10:
                    String url1 = message.getData().getString("url");
                    int index = message.getData().getInt("index");
                    message.getData().getString("chpmixid");
                    VIPBookListActivity.startRechargeRequest(this.activity, url1, index);
                    break;
                // extension is the url's last three characters, for example ".../a.txt" gives
                // "txt". A url shorter than three characters throws. The row's "size" must be a
                // decimal integer string, otherwise parseInt throws, and that exception is not
                // caught here.
                case 12:
                    String string = message.getData().getString("url");
                    index = message.getData().getInt("index");
                    DownloadItem downloadItem = new DownloadItem();
                    // index must be a valid position in activity.books, otherwise get throws.
                    downloadItem.name = (String) ((HashMap) this.activity.books.get(index)).get("title");
                    downloadItem.author = this.activity.bookAuthor;
                    downloadItem.extension = string.substring(string.length() - 3, string.length());
                    downloadItem.size = Integer.parseInt((String) ((HashMap) this.activity.books.get(index)).get("size"));
                    downloadItem.progress = 0;
                    downloadItem.url = string;
                    downloadItem.filePath = null;
                    // With a cover bitmap set, it is saved under the book title plus ".l", for
                    // example "Abc.l", and the returned path is recorded; otherwise coverPath
                    // stays null.
                    if (this.activity.coverImage != null) {
                        downloadItem.coverPath = AppUtils.saveToFile(downloadItem.name + ".l", this.activity.coverImage);
                    } else {
                        downloadItem.coverPath = null;
                    }
                    // state 1, position -1 and bookSource 1 are the fixed starting values every
                    // item built here is given.
                    downloadItem.state = 1;
                    downloadItem.position = -1;
                    downloadItem.bookSource = 1;
                    Logger.log("VIPBookListActivity", "bookName=" + downloadItem.name);
                    Logger.log("VIPBookListActivity", "bookType=" + downloadItem.extension);
                    Logger.log("VIPBookListActivity", "bookSize=" + downloadItem.size);
                    Logger.log("VIPBookListActivity", "bookUrl=" + downloadItem.url);
                    VIPBookListActivity.startDownload(this.activity, downloadItem);
                    break;
                // "ttt" chooses what ChapterPayCallback does after the user confirms: 1 sends a
                // purchase request, and 2 opens the pay screen with the url.
                case 13:
                    String ts = message.getData().getString("ts");
                    url1 = message.getData().getString("url");
                    index = message.getData().getInt("index");
                    int ttt = message.getData().getInt("ttt");
                    RemindDialog remindDialog = new RemindDialog(this.activity, ts);
                    remindDialog.setCallback(new ChapterPayCallback(this, ttt, url1, index));
                    remindDialog.show();
                    break;
                // PurchaseThread sends this code after a successful purchase; confirming the
                // dialog starts the download through DownloadConfirmCallback with the same url and
                // index.
                case 14:
                    ts = message.getData().getString("ts");
                    url1 = message.getData().getString("url");
                    index = message.getData().getInt("index");
                    remindDialog = new RemindDialog(this.activity, ts);
                    remindDialog.setCallback(new DownloadConfirmCallback(this, index, url1));
                    remindDialog.show();
                    break;
                default:
                    break;
            }
        }
        super.handleMessage(message);
    }
}
