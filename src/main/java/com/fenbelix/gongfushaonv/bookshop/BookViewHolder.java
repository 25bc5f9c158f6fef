/*
 * Holds the five views of one book row so BookListAdapter can refill a reused row without new
 * lookups.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.widget.ImageView;
import android.widget.TextView;

final class BookViewHolder {
	final BookListAdapter adapter;

	ImageView cover;
	TextView coverText;
	TextView bookName;
	TextView authorText;
	TextView reviewText;

	BookViewHolder(BookListAdapter parent) {
		adapter = parent;
	}
}
