/*
 * Shows a fixed about screen. On creation it inflates dialog_about and fills five text views with
 * constant strings; the first view also shows the installed package's version name. The close
 * button gets a DismissTouchListener bound to this dialog.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;

/** 关于 */
public final class AboutDialog extends Dialog {
	/**
	 * The context is cast to Activity, so passing an application or service context throws
	 * ClassCastException here.
	 */
	public AboutDialog(Context context) {
		super(context, R.style.noback_dialog);
		this.ownerActivity = (Activity) context;
	}

	private Activity ownerActivity;

	// 常量属性
	private final String appTitle = "示例阅读Android版";
	private final String copyrightText = "Copyright 2011 Example Inc. All Rights Reserved示例科技有限公司版权所有\n";
	private final String compatibilityText = "本版本适用于Android1.5及以上操作系统系列手机，其他操作系统的手机无法使用本软件，如用户自行在其他设备上使用本软件，出现任何问题，本公司不承担任何责任。\n";
	private final String feeText = "本软件的下载、安装和使用完全免费，本公司不收取任何费用，下载本软件及使用过程中产生的GPRS数据流量费用，由各运营商收取，与本公司无关。\n";
	private final String contactText = "客服电话：400-555-0100\n网址：http://www.reader.example\n手机：http://wap.reader.example\n邮箱：service@reader.example\n";

	/**
	 * Asks the PackageManager for this app's own package info with no flags. If the package is not
	 * found, it prints the trace and returns the empty string, so the title then shows without a
	 * version.
	 */
	private String getVersionName() {
		String version = "";
		try {
			PackageManager pm = ownerActivity.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(ownerActivity.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_about);
		
		final TextView text1 = (TextView) this.findViewById(R.id.text1);
		final TextView text2 = (TextView) this.findViewById(R.id.text2);
		final TextView text3 = (TextView) this.findViewById(R.id.text3);
		final TextView text4 = (TextView) this.findViewById(R.id.text4);
		final TextView text5 = (TextView) this.findViewById(R.id.text5);

		// The version name is appended right after the title with no separator. If versionName is
		// null, Java string concatenation appends the text null.
		text1.setText(appTitle + getVersionName());
		text2.setText(compatibilityText);
		text3.setText(feeText);
		text4.setText(contactText);
		text5.setText(copyrightText);

		final Button closeButton = (Button) this.findViewById(R.id.closeButton);
		// Only the close button is wired. Back-key cancel uses the default Dialog behaviour.
		closeButton.setOnTouchListener(new DismissTouchListener(this, closeButton));
	}
}
