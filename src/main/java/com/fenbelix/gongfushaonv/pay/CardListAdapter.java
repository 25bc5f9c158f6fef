/*
 * Shows the owning CardActivity's cards list as one text row per entry, with each PayItem's title,
 * and reuses rows through a view holder.
 */
package com.fenbelix.gongfushaonv.pay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;

final class CardListAdapter extends BaseAdapter{
	final CardActivity owner;
	CardListAdapter(CardActivity owner){
		this.owner=owner;		
	}

	@Override
	public final int getCount() {
		// Reads owner.cards on every call, so the list must be set before the adapter is attached
		// in onCreate.
		return owner.cards.size();
	}

	@Override
	public final Object getItem(int position) {
		return owner.cards.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		CardListViewHolder holder;
		// A row is inflated only when no recycled view is given. The holder stored as its tag
		// spares the findViewById lookup when the row is reused.
		if (view == null) {
			view = owner.inflater.inflate(R.layout.pay_list_item, null);
			holder = new CardListViewHolder(this);
			holder.titleView = (TextView) view
					.findViewById(R.id.pay_list_item_text);
			view.setTag(holder);
		} else {
			holder = (CardListViewHolder) view.getTag();
		}
		holder.titleView.setText(((PayItem)owner.cards.get(position)).title);
		return view;
	}

}
