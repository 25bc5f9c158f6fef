/*
 * Binds the owner's titles list to one text row per section or other entry, reusing rows through
 * PayMainViewHolder. titles must be set before this adapter is attached, as PayMainHandler does.
 */
package com.fenbelix.gongfushaonv.pay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;

final class PayMainAdapter extends BaseAdapter {
	final PayMainActivity owner;

	PayMainAdapter(PayMainActivity owner) {
		this.owner = owner;
	}

	@Override
	public final int getCount() {
		return owner.titles.size();
	}

	@Override
	public final Object getItem(int index) {
		return owner.titles.get(index);
	}

	@Override
	public final long getItemId(int index) {
		return index;
	}

	@Override
	public final View getView(int index, View view, ViewGroup parent) {
		PayMainViewHolder holder;
		if (view == null) {
			view = owner.inflater.inflate(R.layout.pay_list_item, null);
			holder = new PayMainViewHolder(this);
			holder.titleView = (TextView) view
					.findViewById(R.id.pay_list_item_text);
			view.setTag(holder);
		} else {
			holder = (PayMainViewHolder) view.getTag();
		}
		// Each entry is cast to CharSequence, which the String titles from PayDataLoader satisfy.
		holder.titleView.setText((CharSequence) owner.titles.get(index));
		return view;
	}

}
