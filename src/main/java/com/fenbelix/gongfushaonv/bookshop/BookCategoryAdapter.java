/*
 * Feeds the category list. Each row takes its title and description from the map at that position
 * in items, under "sort" and "sortintro". Its icon comes from the bitmap at the same position in
 * the activity's own items list. getView inflates the row layout only when no recycled view is
 * given, and keeps the three child views in a BookCategoryViewHolder stored as the view's tag.
 * refresh only tells the list to redraw, so both lists must already hold their new contents when
 * it is called.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 书籍列表，图书类别列表的子项适配器
 */
final class BookCategoryAdapter extends BaseAdapter {
    final BookCategoryActivity activity; // 书籍列表，图书类别activity界面
    private LayoutInflater inflater; // 布局填充
    /**
     * Raw list whose elements getView casts to HashMap<String, Object>; its size sets the row
     * count.
     */
    @SuppressWarnings("rawtypes")
    private ArrayList items; // 书籍列表，图书类别集合

    // 构造函数
    @SuppressWarnings("rawtypes")
    public BookCategoryAdapter(BookCategoryActivity activity, Context context,
                               ArrayList items) {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    // 刷新列表
    public final void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is just the position, so a row's id changes when items shift.
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        BookCategoryViewHolder holder;
        if (view == null) {
            view = inflater.inflate(
                    R.layout.bookshop_category_item, null);
            holder = new BookCategoryViewHolder(this);
            holder.icon = (ImageView) view
                    .findViewById(R.id.category_icon);
            holder.title = (TextView) view
                    .findViewById(R.id.category_type);
            holder.desc = (TextView) view
                    .findViewById(R.id.category_desc);
            view.setTag(holder);
        } else {
            holder = (BookCategoryViewHolder) view.getTag();
        }
        // Bitmaps come from a separate list that can be shorter than items or hold nulls. For
        // example, with 5 rows and 3 bitmaps, rows 3 and 4 get the default cover, as does any row
        // whose bitmap is null. Every branch sets the icon because a recycled row still shows its
        // previous image.
        if (this.activity.items.size() > position) {
            if (this.activity.items.get(position) != null) {
                holder.icon.setImageBitmap((Bitmap) this.activity.items
                        .get(position));
            } else {
                holder.icon.setImageResource(
                        R.drawable.bookshop_category_cover);
            }
        } else {
            holder.icon.setImageResource(
                    R.drawable.bookshop_category_cover);
        }
        @SuppressWarnings("unchecked")
        HashMap<String, Object> item = (HashMap<String, Object>) this.items
                .get(position);
        holder.title.setText((CharSequence) item.get("sort"));
        holder.desc.setText((CharSequence) item.get("sortintro"));
        return view;
    }
}
