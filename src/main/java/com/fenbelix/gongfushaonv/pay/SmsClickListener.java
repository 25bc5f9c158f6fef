/*
 * Opens a messaging app with a prefilled message: the entry's num is the recipient and its
 * template is the body, with "****" replaced by the user id. For template "PAY ****" and id "u1"
 * the body is "PAY u1".
 */
package com.fenbelix.gongfushaonv.pay;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

final class SmsClickListener implements OnClickListener {
	final SmsAdapter owner;
	final PayItem item;
	SmsClickListener(SmsAdapter owner, PayItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		String smsto = item.num;//短信的目标号码
		String smsbody = item.content;//分离出短信模板用于发送短信
		smsbody=smsbody.replace("****", owner.owner.phoneNumber);//将模板中的占位符替换为用户标识
		Uri uri = Uri.parse("smsto:" + smsto);//短信发送地址
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", smsbody);
		owner.owner.startActivity(intent);
	}
}
