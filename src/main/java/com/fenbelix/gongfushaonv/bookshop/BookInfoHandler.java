/*
 * Handles codes posted by worker threads, dialogs and listeners on the looper of the thread that
 * creates it, turning them into work for BookInfoActivity. Negative codes only show toasts; -6
 * carries its text in the "e" extra. 110 and 182 open a RemindDialog whose callback posts 10 or 82
 * back when the user confirms. 10, 81 and 82 call static request methods of the activity, and 30
 * and 31 form the favorite round trip. Unknown codes do nothing here before reaching the base
 * Handler.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.dialog.RemindDialog;
import com.fenbelix.gongfushaonv.dialog.RemindResultListener;

/**
 * 接收并处理消息的handler
 */
final class BookInfoHandler extends Handler {
    final BookInfoActivity activity;

    // 构造函数
    BookInfoHandler(BookInfoActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Messages: -5 to -6 and -1 to -4 show a toast, 81 refreshes, 82 reloads, 110 and 182 show a
     * confirm dialog, 10 opens a url, 30 toggles the favorite, 31 shows the result and applies the
     * favorite state.
     */
    @Override
    public final void handleMessage(Message msg) {
        String msgInfo = "";// 消息主体
        // If the looper thread is interrupted, the message is skipped, but super.handleMessage
        // still runs.
        if (!Thread.currentThread().isInterrupted()) {
            switch (msg.what) {
                case -5: // http visit exception
                    msgInfo = "服务器连接失败，请稍后再试";
                    Toast.makeText(this.activity, msgInfo,
                            Toast.LENGTH_LONG).show();
                    break;
                case -6: // http network exception
                    // The sender builds the whole toast text and puts it in the "e" extra.
                    msgInfo = msg.getData().getString("e");
                    Toast.makeText(this.activity, msgInfo,
                            Toast.LENGTH_LONG).show();
                    break;
                case -1:
                    msgInfo = "剩余空间不足";
                    Toast.makeText(this.activity, msgInfo,
                            Toast.LENGTH_LONG).show();
                    break;
                case -2:
                    msgInfo = "该文件已经下载过";
                    Toast.makeText(this.activity, msgInfo,
                            Toast.LENGTH_LONG).show();
                    break;
                case -3:
                    msgInfo = "无法下载 ，没找到存储卡";
                    Toast.makeText(this.activity, msgInfo,
                            Toast.LENGTH_LONG).show();
                    break;
                case -4:
                    msgInfo = "未知错误，请再次尝试连接";
                    Toast.makeText(this.activity, msgInfo,
                            Toast.LENGTH_LONG).show();
                    break;
                case 81:
                    BookInfoActivity.requestBuyPhaseOne(this.activity);
                    break;
                case 82:
                    BookInfoActivity.requestBuyPhaseTwo(this.activity);
                    break;
                case 110:
                    // The dialog text comes from "ts" and the url from "_url".
                    // BookInfoReadCallback holds the url until the user answers.
                    msgInfo = msg.getData().getString("ts");
                    String _url = msg.getData().getString("_url");
                    RemindDialog v_rd = new RemindDialog(this.activity,
                            msgInfo);
                    // On confirmation the callback posts code 10 with this url, which case 10
                    // below hands to requestUrl.
                    RemindResultListener v_l = new BookInfoReadCallback(this, _url);
                    v_rd.setCallback(v_l);
                    v_rd.show();
                    break;
                case 182:
                    msgInfo = msg.getData().getString("ts");
                    v_rd = new RemindDialog(this.activity, msgInfo);
                    // Confirming posts code 82, so the retry goes through requestBuyPhaseTwo.
                    v_l = new BookInfoRetryCallback(this);
                    v_rd.setCallback(v_l);
                    v_rd.show();
                    break;
                case 10:
                    // Codes 10 and 30 carry their url in msg.obj, not in the data bundle.
                    String url = (String) msg.obj;
                    BookInfoActivity.requestUrl(activity, url);
                    break;
                case 30:
                    url = (String) msg.obj;
                    // Code 30 is posted by the favorite button listener with a collect url chosen
                    // from the current favorites state.
                    activity.toggleFavorite(url);
                    break;
                case 31:
                    String favor = msg.getData().getString("favorites");
                    Logger.log("BookInfoActivity", "favorites=" + favor);
                    Toast.makeText(this.activity, msg.getData().getString("ts"), Toast.LENGTH_LONG).show();
                    // An empty "favorites" value leaves the stored state and the button image
                    // unchanged. "1" shows the favorited image, and any other non-empty value
                    // shows the unfavorited one.
                    if (!"".equals(favor)) {
                        activity.bookData.favorites = favor;
                        // deal with favorite image
                        if (activity.bookData.favorites.equals("1")) {
                            activity.favoriteButton.setImageResource(
                                    R.drawable.bookshop_bookinfo_favorites);
                        } else {
                            activity.favoriteButton.setImageResource(
                                    R.drawable.bookshop_bookinfo_unfavorites);
                        }
                    }
                    break;
            }
        }
        super.handleMessage(msg);
    }

}
