/*
 * Asks the user to confirm publishing and whether to also sync, and reports the answer to the
 * caller's Handler. On creation the sync switch is loaded from the boolean setting keyed by the
 * synWeibo string resource and drawn as checked or unchecked. Each tap on the switch flips the
 * in-memory flag and its image. Confirming dismisses the dialog, saves the flag back to that
 * setting and sends message 0 carrying it under "sync". Cancelling, by button or by cancelling the
 * dialog, sends empty message 1.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.db.SettingsPrefs;

/**
 * 发布提醒弹窗
 */
public final class PublishDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener {
	/**
	 * The title, prompt and switch label are fixed here and only pushed into the views in
	 * onCreate.
	 */
	public PublishDialog(Context context, Handler handler) {
		super(context, R.style.noback_dialog);
		this.context = context;
		this.handler = handler;
		titleText = "发  布";
		contentText = "确定将该书摘发布到示例阅读网站与大家分享？";
		switchInfoText = "同步发布到我的微博";
	}

	private TextView titleView;
	private TextView contentView;
	private TextView switchInfoView;
	private ImageView switchView;
	private ImageView okView;
	private ImageView cancelView;

	private Context context = null;
	private String titleText;
	private String contentText;
	private String switchInfoText;
	/**
	 * Overwritten from saved settings in onCreate, so this false lasts only until the dialog is
	 * first shown.
	 */
	private boolean sync = false;
	private Handler handler;

	/**
	 * Registered in onCreate, so cancelling the dialog without the buttons reports the same result
	 * as the cancel button.
	 */
	public final void onCancel(DialogInterface dialog) {
		handler.sendEmptyMessage(1);
	}

	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_switch:
			Logger.debug("PublishDialog", "onClick() before sync=" + sync);
			// Only the field and the image change here. The setting is written only on confirm, so
			// cancelling discards the toggle.
			sync = !sync;
			Logger.debug("PublishDialog", "onClick() after sync=" + sync);
			switchView.setImageResource(sync ? R.drawable.del_cb_checked : R.drawable.del_cb_unchecked);
			break;
		case R.id.publish_ok:
			this.dismiss();
			final Message message = new Message();
			message.what = 0;
			message.getData().putBoolean("sync", sync);
			// 保存设置变化
			SettingsPrefs.saveBoolean(context, context.getString(R.string.synWeibo), sync);
			// The setting is saved before the handler is notified, so code reacting to message 0
			// already reads the new value.
			handler.sendMessage(message);
			break;
		case R.id.publish_cancel:
			this.dismiss();
			// dismiss does not fire the cancel listener, so this is the only message sent for a
			// button cancel.
			handler.sendEmptyMessage(1);
			break;
		}
	}

	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_publish);

		titleView = (TextView) this.findViewById(R.id.publish_title);
		titleView.setText(titleText);

		contentView = (TextView) this.findViewById(R.id.publish_content);
		contentView.setText(contentText);

		switchInfoView = (TextView) this.findViewById(R.id.publish_switch_info);
		switchInfoView.setText(switchInfoText);

		switchView = (ImageView) this.findViewById(R.id.publish_switch);
		sync = SettingsPrefs.getBoolean(context, context.getString(R.string.synWeibo));
		Logger.debug("PublishDialog", "onCreate() sync=" + sync);
		switchView.setImageResource(sync ? R.drawable.del_cb_checked : R.drawable.del_cb_unchecked);
		switchView.setOnClickListener(this);

		okView = (ImageView) this.findViewById(R.id.publish_ok);
		okView.setOnClickListener(this);

		cancelView = (ImageView) this.findViewById(R.id.publish_cancel);
		cancelView.setOnClickListener(this);

		setOnCancelListener(this);
	}
}
