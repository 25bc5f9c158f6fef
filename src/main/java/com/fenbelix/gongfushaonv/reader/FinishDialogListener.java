/*
 * Handles the answer to the finish prompt: result 0 sets the view's readMode to 2 and closes the
 * reader, and every answer clears finishPrompted.
 */
package com.fenbelix.gongfushaonv.reader;

import com.fenbelix.gongfushaonv.dialog.RemindResultListener;

/**
 * 标记当前内容为已读完 弹出对话框 是/否放入“已读完书库”
 */
final class FinishDialogListener implements RemindResultListener {
	final PageView view;

	FinishDialogListener(PageView pageView) {
		view = pageView;
	}

	@Override
	public final void onResult(int result) {
		if (result == 0) {
			view.readMode = 2;
			view.activity.finishWithResult();
		}
		view.finishPrompted = false;
	}
}
