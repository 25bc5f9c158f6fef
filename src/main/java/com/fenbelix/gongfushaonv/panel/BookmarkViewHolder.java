/*
 * Caches the four child views of one bookmark row so getView can rebind a recycled row without
 * repeating findViewById.
 */
package com.fenbelix.gongfushaonv.panel;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 书签条目视图保持者内部类
 */
final class BookmarkViewHolder {
    final BookmarkAdapter owner;

    TextView titleView;
    TextView percentView;
    TextView dateView;
    ImageView deleteIcon;

    BookmarkViewHolder(BookmarkAdapter owner) {
        this.owner = owner;
    }

}
