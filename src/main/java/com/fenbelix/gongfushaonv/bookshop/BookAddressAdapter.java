/*
 * Adapts a list of address maps for a list widget. The count and each item come straight from the
 * list, and the id is the position. Each row is a BookAddressItemView filled by its bind method.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public final class BookAddressAdapter extends BaseAdapter {
	
	private Context context; 
	
	/**
	 * Raw list whose entries getView casts to HashMap, so each entry must carry the keys that
	 * BookAddressItemView.bind reads.
	 */
	private ArrayList items; 
	
	public BookAddressAdapter(Context context, ArrayList items) {
		this.context=context;
		this.items=items;

	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		BookAddressItemView bookAddress = null;
		if(this.items == null){
			return null;
		}
		// A new row view is built on every call instead of reusing the view passed in.
		bookAddress = new BookAddressItemView(this.context);
		bookAddress.bind((HashMap)this.items.get(position));
		return bookAddress;
	}

}
