/*
 * Each row of activity.books is a HashMap of strings read by key: size, price, title, processurl
 * and chpmixid. The marker check comes first, so the load-more row is never treated as free or
 * priced. The free branch builds the DownloadItem here and passes it to startDownload, while the
 * priced branch only posts to the handler.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.dialog.LoadingDialog;
import com.fenbelix.gongfushaonv.download.DownloadItem;

import java.util.HashMap;

/**
 * Click on a chapter bundle row, with three cases: the load-more row, a free row (price "0") that
 * downloads at once, and a priced row sent to the handler as message 10 to fetch purchase info.
 */
final class VipBookItemClickListener implements AdapterView.OnItemClickListener {
    final VIPBookListActivity activity;

    VipBookItemClickListener(VIPBookListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // a size of "666" marks the "load more" row at the end of the list
        if (((String) ((HashMap) this.activity.books.get(i)).get("size")).equals("666")) {
            // chapmixNum must be numeric, or parseInt throws. books.size() still includes the
            // marker row here, so it is left out of the count. For example, a total of 21 with 20
            // rows plus the marker loads more, while a total of 20 does not.
            if (Integer.parseInt(this.activity.bookInfo.chapmixNum) > this.activity.books.size() - 1) {
                // The dialog is shown here on the UI thread and handed to LoadMoreThread along
                // with this listener.
                LoadingDialog progressDialog = new LoadingDialog(this.activity);
                progressDialog.show();
                new LoadMoreThread(this, progressDialog).start();
            } else {
                Toast.makeText(this.activity, "已到最后一页", Toast.LENGTH_SHORT).show();
            }
            // The marker row is removed in both branches. This happens before LoadMoreThread's
            // message 9 reads books.size() as the next offset.
            this.activity.books.remove(this.activity.books.size() - 1);
        } else if (((String) ((HashMap) this.activity.books.get(i)).get("price")).equals("0")) {
            DownloadItem downloadItem = new DownloadItem();
            downloadItem.name = (String) ((HashMap) this.activity.books.get(i)).get("title");
            downloadItem.author = this.activity.bookAuthor;
            String str = (String) ((HashMap) this.activity.books.get(i)).get("processurl");
            // The file type is the last three characters of processurl, which must be at least
            // three characters long.
            downloadItem.extension = str.substring(str.length() - 3, str.length());
            // size is parsed as an int, so it must be a whole number of bytes such as "1048576".
            downloadItem.size = Integer.parseInt((String) ((HashMap) this.activity.books.get(i)).get("size"));
            downloadItem.progress = 0;
            downloadItem.url = (String) ((HashMap) this.activity.books.get(i)).get("processurl");
            downloadItem.filePath = null;
            // When there is a cover bitmap, it is saved under the book name plus ".l" and that
            // path becomes coverPath. Without one, coverPath stays null.
            if (this.activity.coverImage != null) {
                downloadItem.coverPath = AppUtils.saveToFile(downloadItem.name + ".l", this.activity.coverImage);
            } else {
                downloadItem.coverPath = null;
            }
            // State 1 is running in DownloadItem's codes. position and bookSource are unstored
            // fields set only for the receiver.
            downloadItem.state = 1;
            downloadItem.position = -1;
            downloadItem.bookSource = 1;
            // These lines print only while Logger.enabled is set.
            Logger.log("VIPBookListActivity", "bookName=" + downloadItem.name);
            Logger.log("VIPBookListActivity", "bookType=" + downloadItem.extension);
            Logger.log("VIPBookListActivity", "bookSize=" + downloadItem.size);
            Logger.log("VIPBookListActivity", "bookUrl=" + downloadItem.url);
            VIPBookListActivity.startDownload(this.activity, downloadItem);
        } else {
            // The query string is started with "?", so processurl is joined as a bare path. For
            // example, ".../buy" becomes ".../buy?bookid=7&chapmixid=3".
            String str2 = ((String) ((HashMap) this.activity.books.get(i)).get("processurl")) + "?bookid=" + this.activity.bookId + "&chapmixid=" + ((String) ((HashMap) this.activity.books.get(i)).get("chpmixid"));
            // The handler receives the built url, the row index and chpmixid under their own keys.
            Message message = new Message();
            message.what = 10;
            message.getData().putString("url", str2);
            message.getData().putInt("index", i);
            message.getData().putString("chpmixid", (String) ((HashMap) this.activity.books.get(i)).get("chpmixid"));
            this.activity.handler.sendMessage(message);
        }
    }
}
