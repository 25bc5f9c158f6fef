/*
 * Feeds the VIP book list from a raw list of maps, read in getView under "size", "title" and
 * "price". A row whose size is "666" is drawn as a centered heading with price and icon hidden.
 * Every other row shows the title, the price with 宝 appended, and the icon. refresh swaps in a new
 * list before redrawing, so callers can replace the data rather than change it in place.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.content.Context;
import android.view.Gravity;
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
 * VIP书籍列表子项适配器
 */
final class VipBookListAdapter extends BaseAdapter {

    final VIPBookListActivity activity; // VIP书籍列表
    @SuppressWarnings("rawtypes")
    private ArrayList items;
    private LayoutInflater inflater;

    public VipBookListAdapter(
            VIPBookListActivity activity, Context context,
            @SuppressWarnings("rawtypes") ArrayList items) {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * The adapter keeps the given reference, so later changes to that list show up after the next
     * notifyDataSetChanged.
     */
    public final void refresh(@SuppressWarnings("rawtypes") ArrayList items) {
        this.items = items;
        // 外界主动调用列表刷新
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewgroup) {
        VipBookViewHolder holder = null;
        // 未初始化
        if (view == null) {
            view = inflater.inflate(R.layout.bookshop_item, null);
            holder = new VipBookViewHolder(this);
            holder.text = (TextView) view
                    .findViewById(R.id.text);
            holder.price = (TextView) view
                    .findViewById(R.id.price);
            holder.icon = (ImageView) view
                    .findViewById(R.id.jt);
            view.setTag(holder);
        } else {
            // 已初始化
            holder = (VipBookViewHolder) view.getTag();
        }
        // size为666的项作为标题显示
        @SuppressWarnings("unchecked")
        HashMap<String, Object> map = (HashMap<String, Object>) items
                .get(position);
        // Every map needs a String under "size", since equals is called on it directly.
        String s = (String) map.get("size");
        if (s.equals("666")) {
            holder.text.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.text.setText((CharSequence) map.get("title"));
            holder.price.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.text.setText((CharSequence) map.get("title"));
            // E.g. price "5" is shown as "5宝".
            holder.price.setText((String) map.get("price") + "宝");
            // Visibility is set again here because a recycled view may come from a heading row
            // that hid these views.
            holder.price.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
