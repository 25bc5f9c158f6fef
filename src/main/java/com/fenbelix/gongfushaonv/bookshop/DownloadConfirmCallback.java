/*
 * Receives the answer from the RemindDialog opened by BookListHandler code 14. On result 0 it
 * builds the same DownloadItem as handler code 12, from the book row at index and the chosen url,
 * and passes it to VIPBookListActivity.startDownload.
 */
package com.fenbelix.gongfushaonv.bookshop;

import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.dialog.RemindResultListener;
import com.fenbelix.gongfushaonv.download.DownloadItem;

import java.util.HashMap;

final class DownloadConfirmCallback implements RemindResultListener {
    final BookListHandler handler;
    final int index;
    final String url;

    /**
     * Argument order is handler, index, url, which differs from ChapterPayCallback's order.
     */
    DownloadConfirmCallback(BookListHandler handler, int index, String url) {
        this.handler = handler;
        this.index = index;
        this.url = url;
    }

    @Override
    public final void onResult(int result) {
        if (result == 0) {
            DownloadItem downloadItem = new DownloadItem();
            // The book row is read when the user confirms, not when the dialog opened, so index
            // must still be valid in activity.books at that point.
            downloadItem.name = (String) ((HashMap) this.handler.activity.books.get(this.index)).get("title");
            downloadItem.author = this.handler.activity.bookAuthor;
            // The extension is the url's last three characters; a url ending in "/b.zip" gives
            // "zip". The row's "size" must be a decimal integer string such as "1024", otherwise
            // parseInt throws out of onResult.
            downloadItem.extension = this.url.substring(this.url.length() - 3, this.url.length());
            downloadItem.size = Integer.parseInt((String) ((HashMap) this.handler.activity.books.get(this.index)).get("size"));
            downloadItem.progress = 0;
            downloadItem.url = this.url;
            downloadItem.filePath = null;
            // The cover file name is the title plus ".l"; with no cover image, coverPath is null.
            if (this.handler.activity.coverImage != null) {
                downloadItem.coverPath = AppUtils.saveToFile(downloadItem.name + ".l", this.handler.activity.coverImage);
            } else {
                downloadItem.coverPath = null;
            }
            downloadItem.state = 1;
            downloadItem.position = -1;
            downloadItem.bookSource = 1;
            Logger.log("VIPBookListActivity", "bookName=" + downloadItem.name);
            Logger.log("VIPBookListActivity", "bookType=" + downloadItem.extension);
            Logger.log("VIPBookListActivity", "bookSize=" + downloadItem.size);
            Logger.log("VIPBookListActivity", "bookUrl=" + downloadItem.url);
            VIPBookListActivity.startDownload(this.handler.activity, downloadItem);
        }
    }
}
