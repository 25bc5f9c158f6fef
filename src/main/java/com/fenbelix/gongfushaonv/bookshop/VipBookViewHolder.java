/*
 * Caches a VIP row's text, price and icon views so getView can reuse them when a row view is
 * recycled.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.widget.ImageView;
import android.widget.TextView;

final class VipBookViewHolder {
    TextView price; // 填充到VIP书籍列表的价格
    TextView text; // VIP书籍列表的文本对象
    ImageView icon; // VIP书籍列表的图标对象
    final VipBookListAdapter adapter; // VIP书籍列表适配器

    // 构造函数
    VipBookViewHolder(VipBookListAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
