/*
 * Caches the title TextView of one card list row, stored as that row's tag.
 */
package com.fenbelix.gongfushaonv.pay;

import android.widget.TextView;

final class CardListViewHolder{
	final CardListAdapter owner;
	TextView titleView;
	CardListViewHolder(CardListAdapter owner){
		this.owner=owner;
	}
}
