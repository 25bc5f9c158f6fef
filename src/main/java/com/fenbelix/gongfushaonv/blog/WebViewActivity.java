/*
 * Full-screen browser screen. Loads run through PageLoadThread and going back runs through
 * GoBackThread; both post message 1 to show the loading dialog, which WebViewHandler hides when
 * WebViewChromeClient reports progress 100. Pressing back inside that dialog stops the load and
 * sets stopRequested, so the finished progress event goes back a page instead. WebViewUrlClient
 * routes tapped links and starts a BookDownloadThread for the SSO download endpoint.
 */
package com.fenbelix.gongfushaonv.blog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.dialog.LoadingDialog;
import com.fenbelix.gongfushaonv.dialog.WebMenuDialog;

public class WebViewActivity extends Activity {

	WebView webView;
	LoadingDialog loadingDialog;

	// SSO账户接口URL
	private final String ssoUrl = "http://portal.example/api/olread/sso/wap2client.j";

	/**
	 * Set by WebViewBackKeyListener, read at progress 100 by WebViewChromeClient, and cleared by
	 * WebViewHandler case 3.
	 */
	boolean stopRequested = false;
	Handler handler = new WebViewHandler(this);

	/**
	 * Checked by BookDownloadThread once its request returns, and reset in that thread's finally
	 * block.
	 */
	boolean cancelled = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = WebViewActivity.this.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// requestWindowFeature must run before setContentView, which throws otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.web_webview);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setOnKeyListener(new WebViewBackKeyListener(this));

		webView = (WebView) findViewById(R.id.WebView02);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("gb2312");

		webView.setWebViewClient(new WebViewUrlClient(this));
		webView.setWebChromeClient(new WebViewChromeClient(this));

		webView.setDownloadListener(new WebDownloadListener(this));

		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		loadPage(webView, url);
	}

	/**
	 * The feedback menus bring an open WebViewActivity forward (REORDER_TO_FRONT) with a new "url".
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reuses the same web view, so the new page joins its back history.
		loadPage(webView, intent.getStringExtra("url"));
	}

	final void loadPage(WebView view, String url) {
		new PageLoadThread(this, view, url).start();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog window from outliving the activity.
		loadingDialog.dismiss();
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with history steps back a page; without history it closes the screen, dismissing
		// the dialog first.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			new GoBackThread(this).start();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			loadingDialog.dismiss();
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			handled = true;
			WebMenuDialog menuDialog = new WebMenuDialog(this, webView, handler);
			menuDialog.show();
			break;

		default:
			handled = super.onKeyUp(keyCode, event);
			break;
		}

		return handled;
	}
}
