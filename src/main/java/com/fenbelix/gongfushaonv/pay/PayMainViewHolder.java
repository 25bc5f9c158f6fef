/*
 * Caches the title TextView of one main menu row, kept as the row's tag.
 */
package com.fenbelix.gongfushaonv.pay;

import android.widget.TextView;

final class PayMainViewHolder {
	final PayMainAdapter owner;
	TextView titleView;

	PayMainViewHolder(PayMainAdapter owner) {
		this.owner = owner;
	}

}
