/*
 * Each listener is tied to one related book by its position in bookData.relatedBooks. A click
 * recolors that entry's text view, then opens another BookInfoActivity for the book's "u" url with
 * an empty bundle.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

/**
 * 相关书籍列表被点击的监听器
 */
final class RelatedBookClickListener implements View.OnClickListener {
	final BookInfoActivity activity;// 书籍详细信息
	final TextView textView;// 文本视图
	final int position;// 位置
	// 构造函数
	RelatedBookClickListener(BookInfoActivity activity, TextView textView, int position) {
		super();
		this.activity = activity;
		this.textView = textView;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		// The color string is parsed as ARGB with alpha ff, so the text stays fully opaque.
		this.textView.setTextColor(Color.parseColor("#fff4f3f2"));
		@SuppressWarnings("unchecked")
		HashMap<String, Object> book = (HashMap<String, Object>) this.activity.bookData.relatedBooks
				.get(this.position);
		String url = (String) book.get("u");
		activity.startActivityWithFlag(url, this.activity,
				BookInfoActivity.class, new Bundle(), true);
	}
}
