/*
 * Feeds a grid with one ImageView per drawable resource id in the given array, in array order.
 * Each cell is wrap-content and center-cropped, and a recycled cell only has its image swapped.
 */
package com.fenbelix.gongfushaonv.panel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public final class ImageGridAdapter extends BaseAdapter {

	private Context context;
	private int[] resIds;

	public ImageGridAdapter(Context ctx, int[] imgids) {

		this.context = ctx;
		this.resIds = imgids;
	}

	@Override
	public final int getCount() {

		return resIds.length;
	}

	@Override
	public final Object getItem(int position) {

		// Loads a new Drawable from resources on each call, while the grid cells themselves are
		// filled in getView.
		return context.getResources().getDrawable(resIds[position]);
	}

	@Override
	public final long getItemId(int position) {

		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		ImageView view;
		// Only fresh cells get layout params and a scale type; a recycled cell keeps the ones it
		// already has.
		if (convertView == null) {
			view = new ImageView(context);
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			view = (ImageView) convertView;
		}

		view.setImageResource(resIds[position]);

		return view;
	}

}
