/*
 * Row view for one download address. The constructor inflates the bookshop_address_item layout,
 * keeps its four text views and adds it as this view's child, and bind then fills them from a map.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.AppUtils;

import java.util.HashMap;

public final class BookAddressItemView extends LinearLayout {
	private TextView titleView;
	private TextView sourceView;
	private TextView sizeView;
	private TextView formatView;
	private Context context;
	
	public BookAddressItemView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View view = inflater.inflate(R.layout.bookshop_address_item,
				null);
		titleView = (TextView)view.findViewById(R.id.title);
		sourceView = (TextView)view.findViewById(R.id.source);
		sizeView = (TextView)view.findViewById(R.id.size);
		formatView = (TextView)view.findViewById(R.id.format);
		addView(view);

	}

	/**
	 * Reads the keys title, txt, size and type. The title is wrapped in 【】 and size goes through
	 * AppUtils.formatSize, so size must be a String. A missing title or type shows as the text
	 * null.
	 */
	public void bind(HashMap bookAddress) {
		titleView.setText("【" + (String)bookAddress.get("title") + "】");
		sourceView.setText((CharSequence)bookAddress.get("txt"));
		sizeView.setText("大小:" + AppUtils.formatSize((String)bookAddress.get("size")));
		formatView.setText("格式:" + (String)bookAddress.get("type"));
	}

}
