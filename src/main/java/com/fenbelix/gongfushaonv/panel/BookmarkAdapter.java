/*
 * Supplies one list row per entry of the bookmark manager's notes list. It reads that list on
 * every call, so a removal shows up once the data set is reported as changed. Rows are recycled
 * through a holder kept in the view tag, and each bind attaches a fresh delete listener for the
 * bookmark at that position.
 */
package com.fenbelix.gongfushaonv.panel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.book.BookNoteManager;

/**
 * 标签下书签条目显示类
 *
 */
final class BookmarkAdapter extends BaseAdapter {
    final BookmarkPanel owner;
    BookNoteManager data;

    public BookmarkAdapter(BookmarkPanel owner, BookNoteManager data) {
        super();
        this.owner = owner;
        this.owner.log("MyAdapter()");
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
        BookmarkViewHolder holder;
        if (cv == null) {
            // Inflated only when no recycled view is offered, with a null parent. Later calls
            // reuse the holder found through getTag instead of looking the child views up again.
            cv = owner.inflater.inflate(R.layout.content_list_bookmark_item, null);
            holder = new BookmarkViewHolder(this);
            holder.titleView = (TextView) cv.findViewById(R.id.item_bookmark_text);
            holder.percentView = (TextView) cv.findViewById(R.id.item_bookmark_percent);
            holder.dateView = (TextView) cv.findViewById(R.id.item_bookmark_date);
            holder.deleteIcon = (ImageView) cv.findViewById(R.id.item_bookmark_delete_icon);
            cv.setTag(holder);
        } else {
            holder = (BookmarkViewHolder) cv.getTag();
        }
        // The listener is replaced on every bind because a recycled row may now show a different
        // bookmark, and keeping the old listener would delete the wrong entry.
        View.OnClickListener listener = new BookmarkDeleteListener(this, b);
        holder.deleteIcon.setOnClickListener(listener);

        String title = owner.shortenTitle(b.text);
        holder.titleView.setText(title);
        holder.percentView.setText(b.percent);
        holder.dateView.setText(b.date);
        return cv;
    }
}
