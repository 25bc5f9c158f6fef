/*
 * Caches a category row's title, description and icon views so getView can skip findViewById when
 * a row is recycled.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.widget.ImageView;
import android.widget.TextView;

final class BookCategoryViewHolder {
    TextView title;
    TextView desc;
    ImageView icon;
    final BookCategoryAdapter adapter;// 图书分类列表适配器

    // 构造函数
    BookCategoryViewHolder(BookCategoryAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
