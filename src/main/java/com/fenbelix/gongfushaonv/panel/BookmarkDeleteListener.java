/*
 * Handles a tap on a row's delete icon by opening a confirmation dialog that carries a
 * DeleteHandler for that bookmark; the bookmark is removed only if that handler later receives
 * message 0.
 */
package com.fenbelix.gongfushaonv.panel;

import android.view.View;

import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.dialog.ConfirmDialog;

/**
 * 删除标签按钮监听类
 *
 */
final class BookmarkDeleteListener implements View.OnClickListener {
    private final BookmarkAdapter adapter;

    private final BookMark b;

    BookmarkDeleteListener(BookmarkAdapter adapter, final BookMark b) {
        this.adapter = adapter;
        this.b = b;
    }

    public final void onClick(View v) {
        DeleteHandler d = new DeleteHandler(adapter, b);
        ConfirmDialog dialog = new ConfirmDialog(adapter.owner.reader, d, "提  示",
                "确定要删除此条书签？", 2);
        dialog.show();
    }
}
