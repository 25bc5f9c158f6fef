/*
 * Publishes one BookMark to a server as a URL-encoded form and shows the outcome in a
 * PublishResultDialog. The constructor either starts at once or, when NetworkManager reports no
 * login, hands this handler to LoginManager.autoLogin and waits for message -9999 in
 * handleMessage. showProgress shows a LoadingDialog and starts run() on a new thread. run() sends
 * the form, then shows the result dialog on that same thread and keeps its Looper running.
 * sendResult reports resultCode and the annotation to the callback and calls cancel(), which
 * dismisses both dialogs, stops any request and quits the worker's loop.
 */
package com.fenbelix.gongfushaonv.reader;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.dialog.LoadingDialog;
import com.fenbelix.gongfushaonv.network.ApiRequest;
import com.fenbelix.gongfushaonv.network.ApiResponse;
import com.fenbelix.gongfushaonv.network.LoginManager;
import com.fenbelix.gongfushaonv.network.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public final class AnnotationPublisher extends Handler implements DialogInterface.OnKeyListener, Runnable {
	Activity activity;
	private LoadingDialog loadingDialog;
	private String publishUrl = "http://api.example/api/olread/sso/publishannotation.j";
	private Handler callback;

	private PublishResultDialog resultDialog;
	private ApiRequest uploader;
	/**
	 * Set only by cancel(); run() checks it after the request, so a cancelled upload never shows a
	 * result dialog.
	 */
	private boolean cancelled = false;
	private boolean running = false;
	private Looper looper;
	BookMark annotation;
	/**
	 * Written by PublishResultDialog's constructor (1 when the reply parses as JSON, 0 otherwise)
	 * and sent as Message.what by sendResult.
	 */
	int resultCode = 0;
	private int syncToMicroblog;

	public AnnotationPublisher(Activity activity, BookMark annotation, int sync) {
		this.activity = activity;
		this.annotation = annotation;
		syncToMicroblog = sync;
		if (!NetworkManager.getInstance(activity).isLoggedIn()) {
			new LoginManager(activity, this).autoLogin();
		} else {
			showProgress();
		}
	}
	
	private void cancel() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		if (resultDialog != null) {
			resultDialog.dismiss();
		}
		// uploader is non-null only while send() is in progress, so stop() reaches only a request
		// that has not yet returned.
		if (uploader != null) {
			uploader.stop();
		}
		cancelled = true;
		running = false;
		// Ends the worker's message loop after the dismiss above, which another thread posts to it.
		if (looper != null) {
			new Handler(looper).post(new Runnable() {
				public void run() {
					looper.quit();
				}
			});
		}
	}
	/**
	 * 将发布结果发送给回调并关闭对话框
	 */
	void sendResult() {
		// With no callback set nothing happens and the dialogs stay open, so setCallback must be
		// called before the user can close the result.
		if (callback != null) {
			Message m = new Message();
			m.obj = annotation;
			m.what = resultCode;
			callback.sendMessage(m);
			this.cancel();
		}
	}

	private void showProgress() {
		loadingDialog = new LoadingDialog(activity);
		loadingDialog.setMessage("书摘上传中...");
		loadingDialog.setOnKeyListener(this);
		loadingDialog.show();
		new Thread(this).start();
	}
	
	public void setCallback(Handler callback) {
		this.callback = callback;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case -9999:
			showProgress();
			break;
		default:
			break;
		}
		super.handleMessage(msg);

	}
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A back press delivers the result only on ACTION_DOWN, so the matching key-up does
			// not send it a second time; back on any other dialog cancels the upload.
			if (resultDialog != null && resultDialog.equals(dialog)) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					sendResult();
				}	
			} else {
				cancel();
			}
			result = true;
		} 
		return result;
	}

	@Override
	public void run() {
		// The worker needs its own Looper because it later creates and shows the result dialog and
		// then runs Looper.loop().
		Looper.prepare();
		looper = Looper.myLooper();
		running = true;
		// These defaults remain when the request throws; the text is not JSON, so
		// PublishResultDialog takes its failure branch and resultCode becomes 0.
		String response = "失败";
		int code = 400;
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("bookname", annotation.note));
			// A non-empty bookTitle is appended to the text in the anno field after a "---"
			// separator.
			if (annotation.bookTitle != null && annotation.bookTitle.length() > 0) {
				nvps.add(new BasicNameValuePair("anno", annotation.text + "---" + annotation.bookTitle));
			} else {
				nvps.add(new BasicNameValuePair("anno", annotation.text));
			}
			nvps.add(new BasicNameValuePair("author", annotation.label));
			nvps.add(new BasicNameValuePair("tags", "" + annotation.chapterTitle));
			nvps.add(new BasicNameValuePair("sync2microblog", "" + syncToMicroblog));
			
			uploader = new ApiRequest(activity, publishUrl, new UrlEncodedFormEntity(nvps, "UTF-8"));
			ApiResponse responseResult = uploader.send();
			uploader = null;
			response = responseResult.content;
			code = responseResult.statusCode;
		} 
		catch (Exception e) {

		}
		running = false;

		if (!cancelled) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			resultDialog = new PublishResultDialog(this, activity,  response, code);
			resultDialog.setOnKeyListener(this);

			resultDialog.show();
			// runs the result dialog until cancel() ends the loop
			Looper.loop();
		}
	}

}
