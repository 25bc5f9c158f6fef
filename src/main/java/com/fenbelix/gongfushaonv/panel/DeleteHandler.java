/*
 * Receives the confirmation dialog's result for one bookmark. Message 0 removes that bookmark from
 * the adapter's manager and refreshes the list, and any other message leaves it untouched.
 */
package com.fenbelix.gongfushaonv.panel;

import android.os.Handler;
import android.os.Message;

import com.fenbelix.gongfushaonv.book.BookMark;

/**
 * 处理删除确认的监听类
 * Callback for {@link BookmarkDeleteListener}.
 *
 */
final class DeleteHandler extends Handler {
    final BookmarkAdapter adapter;
    final BookMark b;

    DeleteHandler(BookmarkAdapter adapter, BookMark b) {
        super();
        this.adapter = adapter;
        this.b = b;
    }

    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                adapter.data.removeNote(b);
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
