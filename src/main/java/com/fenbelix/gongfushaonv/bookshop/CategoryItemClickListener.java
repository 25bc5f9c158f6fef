/*
 * Opens BookListActivity for the tapped category. The row position picks a map from
 * categoryData.categories, and that map's "sorturl" is used both as the start url and as an extra,
 * next to bookList_type 200.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/**
 * 书籍列表，图书类别项被点击的监听器
 */
final class CategoryItemClickListener implements
        AdapterView.OnItemClickListener {
    final BookCategoryActivity activity;

    // 构造函数
    CategoryItemClickListener(BookCategoryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position,
                                  long id) {
        Bundle bundle = new Bundle();
        bundle.putInt("bookList_type", 200);
        // The position is used directly as an index into categoryData.categories, so that list
        // must be in the same order as the rows on screen.
        @SuppressWarnings("unchecked")
        HashMap<String, Object> item = (HashMap<String, Object>) this.activity.categoryData.categories
                .get(position);
        String url = (String) item.get("sorturl");
        bundle.putString("sorturl", url);
        this.activity.startActivityWithFlag(url, this.activity, BookListActivity.class, bundle,
                false);
    }
}
