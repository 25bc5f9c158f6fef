/*
 * Opens the book detail screen for a tapped list row, passing that row's bookinfo_url to
 * BookInfoActivity.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

final class BookListItemClickListener implements AdapterView.OnItemClickListener {

    BookListItemClickListener(final BookListActivity activity) {
        this.activity = activity;
    }

    @Override
	public final void onItemClick(final AdapterView<?> parent,
								  final View view, final int position,
								  final long id) {
        // The position indexes bookData.items directly, so the adapter's rows must be in the same
        // order as items.
        String url = (String) ((HashMap) activity.bookData.items.get(position)).get("bookinfo_url");
        activity.startActivityWithFlag(url, activity, BookInfoActivity.class, new Bundle(), false);
	}

    private final BookListActivity activity;
}
