/*
 * Background job behind startUrlActivity. It sleeps 600 ms, appends the user id to the url and
 * builds the wap address. Unless back has set this activity's backPressed flag, it then starts the
 * target with REORDER_TO_FRONT and the "_url" extra. Errors post code 2 to the shared handler.
 */
package com.fenbelix.gongfushaonv;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.db.UrlBuilder;
import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

final class UrlLoadTask implements Runnable {
    final Context context;
    final String url;
    final BaseActivity activity;
    final Class targetClass;
	final LoadingDialog progressDialog;

    UrlLoadTask(BaseActivity activity, String url, Context context, Class targetClass,
				LoadingDialog waitDialog) {
        this.activity = activity;
        this.url = url;
        this.context = context;
        this.targetClass = targetClass;
		progressDialog = waitDialog;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(600);
            String userId = AppUtils.getUserId(activity);
            String newUrl = UrlBuilder.buildWapUrl(url + userId, context);
			// The flag lives on the activity, so only the dialog opened by this activity can
			// cancel this task.
			if (activity.backPressed)
				return;
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("_url", newUrl);
            intent.setClass(context, targetClass);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Message message = new Message();
            message.what = 2;
            BaseActivity.messageHandler.sendMessage(message);
        } finally {
			// Cleared, and the dialog dismissed, on every path, including cancel and exception.
			activity.backPressed = false;
			progressDialog.dismiss();
        }
    }
}
