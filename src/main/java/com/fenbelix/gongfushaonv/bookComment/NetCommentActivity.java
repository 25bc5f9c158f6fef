/*
 * Shows an online notes page in a WebView inside the shared MainLayout frame, with the same tab
 * bar as the local notes screen. The page address comes from the "_url" extra, both at creation
 * and through onNewIntent when the activity is brought forward. NetWebViewClient sends link taps
 * to WebViewActivity, and NetWebChromeClient shows and hides loadingDialog as the page loads. The
 * Menu key opens a MenuDialog whose messages reach NetCommentHandler.
 */
package com.fenbelix.gongfushaonv.bookComment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenbelix.gongfushaonv.BaseActivity;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.bookshop.ReaderButtonClickListener;
import com.fenbelix.gongfushaonv.dialog.LoadingDialog;
import com.fenbelix.gongfushaonv.dialog.MenuDialog;
import com.fenbelix.gongfushaonv.dialog.RemindDialog;

public class NetCommentActivity extends BaseActivity {

	/**
	 * Static, so all instances share it and it can be read without an instance. It is set once the
	 * first page load has been requested.
	 */
	public static boolean loaded = false;

	private ImageButton readerButton;
	private ImageButton commentButton;
	private ImageButton bookShopButton;
	private ImageButton blogButton;

	private ImageView localButton;
	private ImageView netButton;

	private WebView webView;
	/**
	 * Created by NetWebChromeClient on the first progress callback and dismissed in onStop; it is
	 * null until then.
	 */
	LoadingDialog loadingDialog;
	private String url;

	/**
	 * Passed to MenuDialog so that the dialog's messages are handled by NetCommentHandler on this
	 * activity's thread.
	 */
	Handler handler = new NetCommentHandler(this);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		url = intent.getStringExtra("_url");

		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.MainLayout);
		LinearLayout content = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.comment_net, null);
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mainLayout.addView(content, contentParams);

		this.readerButton = (ImageButton) findViewById(R.id.ReaderButton);
		this.readerButton.setBackgroundResource(R.drawable.title_reader_button2);
		this.readerButton.setOnClickListener(new ReaderButtonClickListener(this));

		this.commentButton = (ImageButton) findViewById(R.id.CommentButton);
		this.commentButton.setBackgroundResource(R.drawable.title_comment_button1);
		this.commentButton.setOnClickListener(new NetCommentButtonListener(this));

		this.bookShopButton = (ImageButton) findViewById(R.id.BookShopButton);
		this.bookShopButton.setBackgroundResource(R.drawable.title_bookshop_button2);
		this.bookShopButton.setOnClickListener(new NetBookShopClickListener(this));

		this.blogButton = (ImageButton) findViewById(R.id.BlogButton);
		this.blogButton.setBackgroundResource(R.drawable.title_blog_button2);
		this.blogButton.setOnClickListener(new NetBlogClickListener(this));

		this.localButton = (ImageView) findViewById(R.id.local_button);
		this.localButton.setBackgroundResource(R.drawable.comment_local_button_up);
		this.localButton.setOnClickListener(new NetLocalTabClickListener(this));

		this.netButton = (ImageView) findViewById(R.id.net_button);
		this.netButton.setBackgroundResource(R.drawable.comment_net_button_down);
		this.netButton.setOnClickListener(new NetTabClickListener(this));

		webView = (WebView) findViewById(R.id.WebView01);
		webView.getSettings().setJavaScriptEnabled(true);
		// Pages that declare no charset of their own are decoded as gb2312.
		webView.getSettings().setDefaultTextEncodingName("gb2312");
		webView.getSettings().setSupportZoom(false);
		// Both clients are set before loadUrl, so the first load already routes links and progress
		// through them.
		webView.setWebViewClient(new NetWebViewClient(this));
		webView.setWebChromeClient(new NetWebChromeClient(this));

		webView.loadUrl(url);
		this.loaded = true;
	}

	/**
	 * startUrlActivity brings this screen forward with a new "_url" (e.g. after a new login).
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		url = intent.getStringExtra("_url");
		// Reloading here is what applies a new "_url", because onCreate does not run again on a
		// reused instance.
		webView.loadUrl(url);
	}

	/**
	 * 处理回退键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed to show a RemindDialog, so this key never steps back through the
			// WebView's history.
			new RemindDialog(this, "").show();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Menu is caught on key release and consumed, and it opens MenuDialog with this activity's
		// handler.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			new MenuDialog(this, handler, 1).show();
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing here keeps the dialog from staying up after the activity stops; it stays null
		// if no progress was ever reported.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
}
