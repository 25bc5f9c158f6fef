/*
 * Background job behind startLoadingActivity. After a 600 ms pause it builds the wap URL and,
 * unless back has set loadCancelled, starts the target with the URL in the "url" extra. Any
 * exception posts code 2 to the shared handler.
 */
package com.fenbelix.gongfushaonv;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.fenbelix.gongfushaonv.db.UrlBuilder;
import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

/**
 * <strong>UrlLaunchTask</strong> 打开新的Activity的线程
 */
final class UrlLaunchTask implements Runnable {
    final String url;
    final Context context;
    final Class targetClass;
	final LoadingDialog progressDialog;

    UrlLaunchTask(String url, Context context, Class targetClass,
				LoadingDialog waitDialog) {
        this.url = url;
        this.context = context;
        this.targetClass = targetClass;
		progressDialog = waitDialog;
    }

    @Override
    public final void run() {
        try {

            Thread.sleep(600);
            final String newUrl = UrlBuilder.buildWapUrl(url, context);
			// Checked only after the sleep and the build, so a back press at any point before this
			// still aborts the launch.
			if (BaseActivity.loadCancelled)
				return;

            Intent intent = new Intent();
            intent.putExtra("url", newUrl);
            intent.setClass(context, targetClass);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            final Message message = new Message();
            message.what = 2;
            BaseActivity.messageHandler.sendMessage(message);
        } finally {
			// Reset in finally so one cancel does not block the next launch; the dialog is
			// dismissed on every path.
			BaseActivity.loadCancelled = false;
			progressDialog.dismiss();
        }
    }
}
