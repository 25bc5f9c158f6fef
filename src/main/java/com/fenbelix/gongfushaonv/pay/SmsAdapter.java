/*
 * Shows each sms entry's title and description in a recycled row and wires the row's icon to send
 * that entry's message. Data comes from the owner's items list on every call.
 */
package com.fenbelix.gongfushaonv.pay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;

final class SmsAdapter extends BaseAdapter {
	final SmsActivity owner;

	SmsAdapter(SmsActivity sms) {
		owner = sms;
	}

	@Override
	public final int getCount() {
		return owner.items.size();
	}

	@Override
	public final Object getItem(int position) {
		return owner.items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		SmsViewHolder holder;
		View view = convertView;
		// A row is inflated only when no recycled view is given. The holder tag spares the three
		// lookups when a row is reused.
		if (view == null) {
			view = owner.inflater.inflate(R.layout.pay_sms_item, null);
			holder = new SmsViewHolder(this);
			holder.titleView = (TextView) view
					.findViewById(R.id.pay_sms_item_title);
			holder.iconView = (ImageView) view
					.findViewById(R.id.pay_sms_item_icon);
			holder.descriptionView = (TextView) view
					.findViewById(R.id.pay_sms_item_description);
			view.setTag(holder);
		} else {
			holder = (SmsViewHolder) view.getTag();
		}
		PayItem item = (PayItem) owner.items.get(position);
		holder.titleView.setText(item.title);
		holder.descriptionView.setText(item.description);
		// A new listener is set on each bind, so a recycled row's icon targets the item now shown,
		// not the one it held before.
		holder.iconView.setOnClickListener(new SmsClickListener(this, item));
		return view;
	}

}
