/*
 * Applies the result of a background catalogue analysis to the panel's views, on the thread that
 * created this handler. Message 0 shows a no-catalogue notice, and message 1 binds a new adapter
 * and reveals the list.
 */
package com.fenbelix.gongfushaonv.panel;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class CatalogHandler extends Handler {
	final CatalogPanel panel;

	CatalogHandler(CatalogPanel panel) {
		super();
		this.panel = panel;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 0:
				panel.createButton.setVisibility(View.GONE);
				panel.createView.setVisibility(View.GONE);
				panel.noResultView.setVisibility(View.VISIBLE);
				panel.noResultView.setText("目录分析完成\n本书没有目录");
				break;
			case 1:
				panel.adapter = new CatalogAdapter(panel, panel.data);
				panel.listView.setAdapter(panel.adapter);
				panel.tempView.setVisibility(View.GONE);
				panel.listView.setVisibility(View.VISIBLE);
				break;
		}
	}
}
