/*
 * Provides one row per chapter entry in the catalogue manager's notes list, showing a shortened
 * title and the percent text. Rows are recycled through a CatalogViewHolder kept in each view's
 * tag. The list is read on every call, so the count follows the manager's current contents.
 */
package com.fenbelix.gongfushaonv.panel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.book.BookNoteManager;

/**
 * 章节适配类
 */
final class CatalogAdapter extends BaseAdapter {
    final CatalogPanel panel;
    private BookNoteManager data;

    public CatalogAdapter(CatalogPanel panel, BookNoteManager data) {
        super();
        this.panel = panel;
        this.data = data;
    }

    public final int getCount() {
        return data.notes.size();
    }

    public final Object getItem(int pos) {
        return data.notes.get(pos);
    }

    public final long getItemId(int pos) {
        return pos;
    }

    public final View getView(final int pos, View cv, ViewGroup parent) {
        final BookMark b = (BookMark) data.notes.get(pos);
        CatalogViewHolder holder;
        if (cv == null) {
            // Inflated only when no recycled view is offered; the null parent leaves the row
            // unattached until the list adds it.
            cv = panel.inflater.inflate(R.layout.content_list_chapter_item,
                    null);
            holder = new CatalogViewHolder(this);
            holder.titleView = (TextView) cv.findViewById(R.id.item_chapter_text);
            holder.percentView = (TextView) cv.findViewById(R.id.item_chapter_percent);
            cv.setTag(holder);
        } else {
            holder = (CatalogViewHolder) cv.getTag();
        }
        String title = panel.shortenTitle(b.text);
        holder.titleView.setText(title);
        holder.percentView.setText(b.percent);
        return cv;
    }
}
