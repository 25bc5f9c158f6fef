/*
 * Feeds a ListView with book rows built from a list of maps, each map holding the strings "title",
 * "author" and "review". getView inflates a row only when none is offered for reuse, keeps its
 * views in a BookViewHolder stored as the row's tag, and then refills it. Covers come from the
 * owning BookListActivity's coverBitmaps array at the same position, with a default image when
 * that slot is null. setBooks swaps the list and asks the view to redraw every row.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.content.Context;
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
 * 适配器，用于显示书单列表
 * 
 */
final class BookListAdapter extends BaseAdapter {
	/**
	 * Source of coverBitmaps, which is read by list position, so that array must be at least as
	 * long as books or getView throws.
	 */
	final BookListActivity activity;

	public BookListAdapter(BookListActivity parent, Context context,
			ArrayList books) {
		activity = parent;

		inflater = LayoutInflater.from( context );
		this.books = books;
	}

	/**
	 * 更换列表数据（为null时保留原数据）并刷新整个列表
	 */
	public final void setBooks(ArrayList books) {
		if (books != null) {
			this.books = books;
		}
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		// The list given to the constructor must not be null; setBooks never replaces it with
		// null.
		return books.size();
	}

	@Override
	public final Object getItem(int position) {
		return books.get( position );
	}

	@Override
	public final long getItemId(int position) {
		// The position is the id, so ids follow row order and change when setBooks swaps the data.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		BookViewHolder viewHolder;
		if (convertView == null) {
			// With a null parent the row is not attached here; the ListView adds the returned view
			// itself.
			convertView = inflater.inflate( R.layout.comment_local_item, null );

			viewHolder = new BookViewHolder( this );

			viewHolder.cover = (ImageView) convertView.findViewById( R.id.comment_pic );
			viewHolder.coverText = (TextView) convertView.findViewById( R.id.comment_coverText );
			viewHolder.bookName = (TextView) convertView.findViewById( R.id.comment_bookname );
			viewHolder.authorText = (TextView) convertView.findViewById( R.id.comment_num );
			viewHolder.reviewText = (TextView) convertView.findViewById( R.id.comment_review );
			// 保存viewHolder，供复用时通过getTag取回
			convertView.setTag( viewHolder );
		} else
			viewHolder = ( (BookViewHolder) convertView.getTag() );
		// 设置图片
		if (activity.coverBitmaps[position] != null)
			viewHolder.cover.setImageBitmap( activity.coverBitmaps[position] );
		else
			viewHolder.cover.setImageResource( R.drawable.default_cover );
		// 设置书名
		viewHolder.coverText.setText( (CharSequence) ((HashMap) books.get( position )).get( "title" ));

		// Both coverText and bookName show the title. The author and review lines are built by
		// string concatenation, so a missing key reads as "null" in the text.
		viewHolder.bookName.setText( (CharSequence) ((HashMap) books.get( position )).get( "title" ));

		// 设置作者
		viewHolder.authorText.setText( "作者：" + (String) ((HashMap) books.get( position )).get( "author" ) );

		// 设置已阅读人数
		viewHolder.reviewText.setText( "已有" + (String) (( (HashMap) books.get( position )).get( "review" )) + "人阅读过本书" );
		return convertView;
	}

	private LayoutInflater inflater;
	private ArrayList books;
}
