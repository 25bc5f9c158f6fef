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
	RelatedBookClickListener(BookInfoActivity arg1, TextView arg2, int arg3) {
		super();
		activity = arg1;
		textView = arg2;
		position = arg3;
	}

	@Override
	public final void onClick(View paramView) {
		// Colors the tapped title; #fff4f3f2 is opaque, since alpha is ff.
		this.textView.setTextColor(Color.parseColor("#fff4f3f2"));
		@SuppressWarnings("unchecked")
		HashMap<String, Object> v_m = (HashMap<String, Object>) this.activity.bookData.relatedBooks
				.get(this.position);
		// position indexes bookData.relatedBooks, and "u" is the related book's url; it is passed
		// as the tag with an empty Bundle.
		String v_u = (String) v_m.get("u");
		activity.startActivityWithFlag(v_u, this.activity,
				BookInfoActivity.class, new Bundle(), true);
	}
}
