/*
 * Caches the title, icon and description views of one sms row, stored as the row's tag so
 * SmsAdapter can rebind it.
 */
package com.fenbelix.gongfushaonv.pay;

import android.widget.ImageView;
import android.widget.TextView;

final class SmsViewHolder {
	final SmsAdapter owner;
	TextView titleView;
	ImageView iconView;
	TextView descriptionView;
	SmsViewHolder(SmsAdapter owner) {
		this.owner = owner;
	}
}
