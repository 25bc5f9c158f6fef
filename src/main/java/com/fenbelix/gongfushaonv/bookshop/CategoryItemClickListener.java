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
    CategoryItemClickListener(BookCategoryActivity paramCateShopActivity) {
        super();
        this.activity = paramCateShopActivity;
    }

    /**
     * Opens BookListActivity with bookList_type 200 and the category's "sorturl". The same url is
     * the tag passed to startActivityWithFlag.
     */
    @Override
    public final void onItemClick(AdapterView<?> M, View paramView, int position,
                                  long paramLong) {
        Bundle v_c = new Bundle();
        v_c.putInt("bookList_type", 200);
        @SuppressWarnings("unchecked")
        HashMap<String, Object> v_item = (HashMap<String, Object>) this.activity.categoryData.categories
                .get(position);
        String v_url = (String) v_item.get("sorturl");
        v_c.putString("sorturl", v_url);
        String v_tag = v_url;
        Class<?> clz = BookListActivity.class;
        boolean v_isCurrActivity = false;
        this.activity.startActivityWithFlag(v_tag, this.activity, clz, v_c,
                v_isCurrActivity);
    }
}
