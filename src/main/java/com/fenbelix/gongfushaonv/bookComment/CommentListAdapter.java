/*
 * Fills a ListView with one row per BookMark from a Vector that LocalCommentActivity supplies, and
 * swaps in a reloaded Vector through setComments. Each row shows a cover and a shortened title. If
 * a stored cover bitmap exists, that bitmap is the cover; if not, a default cover appears with the
 * note text wrapped over it. Each row also shows how many entries BookStore counts under the
 * book's id. Rows are recycled through CommentViewHolder, so each bind has to set every view that
 * differs between rows.
 */
package com.fenbelix.gongfushaonv.bookComment;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.db.BookStore;
import com.fenbelix.gongfushaonv.library.BookLibrary;

import java.util.Vector;

/**
 * 评论列表适配器
 *
 */
final class CommentListAdapter extends BaseAdapter {
	final LocalCommentActivity activity;

	private LayoutInflater inflater;
	/**
	 * Source of cover bitmaps, looked up by bookId on every bind.
	 */
	private BookLibrary imageLoader;
	private BookStore noteStore;
	/**
	 * The caller's Vector itself is kept, so getCount and getItem read it directly.
	 */
	private Vector comments;

	public CommentListAdapter(LocalCommentActivity activity, Context context, Vector comments) {
		this.activity = activity;
		inflater = LayoutInflater.from(context);
		this.comments = comments;
		imageLoader = new BookLibrary(context);
		noteStore = BookStore.getInstance(context);
	}

	/**
	 * 设置显示信息数据结构
	 */
	public final void setComments(Vector comments) {
		this.comments = comments;
		// Without this notification the ListView would keep the row count of the previous Vector.
		notifyDataSetChanged();
	}

	/**
	 * 取得列表的大小
	 */
	@Override
	public final int getCount() {
		return comments.size();
	}

	/**
	 * 取得指定项信息
	 */
	@Override
	public final Object getItem(int pos) {
		return comments.elementAt(pos);
	}

	/**
	 * 取得指定项的Id
	 */
	@Override
	public final long getItemId(int pos) {
		return pos;
	}

	/**
	 * 显示指定项
	 */
	@Override
	public final View getView(int pos, View convertView, ViewGroup viewGroup) {
		CommentViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_local_item, null);
			holder = new CommentViewHolder(this);
			holder.cover = (ImageView) convertView.findViewById(R.id.comment_pic);
			holder.coverText = (TextView) convertView.findViewById(R.id.comment_coverText);
			holder.nameText = (TextView) convertView.findViewById(R.id.comment_bookname);
			holder.countText = (TextView) convertView.findViewById(R.id.comment_num);
			holder.reviewText = (TextView) convertView.findViewById(R.id.comment_review);
			// The review line is hidden once, when the row is inflated, and later binds do not
			// touch it.
			holder.reviewText.setVisibility(View.GONE);

			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}

		BookMark mark = (BookMark) comments.elementAt(pos);

		Bitmap bmp = imageLoader.getCover(mark.bookId);
		if (bmp != null) {
			holder.cover.setImageBitmap(bmp);
			// A recycled row may still show the placeholder title of another book.
			holder.coverText.setVisibility(View.INVISIBLE);
		} else {
			holder.cover.setImageResource(R.drawable.default_cover);
			holder.coverText.setVisibility(View.VISIBLE);

			// The wrap depends on length. A 10-character note is first cut to 8 characters plus an
			// ellipsis, then broken after the 5th character, which gives 5 characters, a newline,
			// and 3 characters plus the ellipsis. Notes of 5–6 characters break after the 3rd
			// character, notes of 7–8 after the 4th, and notes of 4 or fewer stay on one line.
			String coverTitle = mark.note;
			if (coverTitle.length() > 8) {
				coverTitle = coverTitle.substring(0, 8) + "…";
				coverTitle = coverTitle.substring(0, 5) + "\n" + coverTitle.substring(5);
			} else if (coverTitle.length() > 4 && coverTitle.length() <= 6) {
				coverTitle = coverTitle.substring(0, 3) + "\n" + coverTitle.substring(3);
			} else if (coverTitle.length() > 6 && coverTitle.length() <= 8) {
				coverTitle = coverTitle.substring(0, 4) + "\n" + coverTitle.substring(4);
			}
			holder.coverText.setText(coverTitle);
			holder.coverText.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		String title = mark.note;
		// A title longer than 8 characters keeps its first 9 characters plus "...", so a
		// 12-character note shows 9 characters and the dots.
		if (title.length() > 8) {
			title = title.substring(0, 9) + "...";
		}
		holder.nameText.setText(title);

		// The count is queried under "BookComment" on every bind, one lookup per row drawn, so it
		// follows changes without rebuilding the adapter.
		int count = noteStore.countByUrl("BookComment", mark.bookId);
		holder.countText.setText("全书共有" + count + "个书摘");

		return convertView;
	}

}
