/*
 * Space screen showing a web view inside the shared title layout, with a click listener on each of
 * its four title buttons. MySpaceWebViewClient hands every link tapped in the page to
 * WebViewActivity, while MySpaceChromeClient drives the loading dialog from page progress. The
 * menu key opens a MenuDialog that is given this screen's MySpaceHandler, and that handler's -9999
 * message clears cookies and restarts this screen at a fixed address.
 */
package com.fenbelix.gongfushaonv.blog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenbelix.gongfushaonv.BaseActivity;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.bookshop.ReaderButtonClickListener;
import com.fenbelix.gongfushaonv.dialog.LoadingDialog;
import com.fenbelix.gongfushaonv.dialog.MenuDialog;
import com.fenbelix.gongfushaonv.dialog.RemindDialog;

public class MySpaceActivity extends BaseActivity {
	/**
	 * Set to true once onCreate has set up the page; being static, it is shared by all instances.
	 */
	public static boolean active=false;
	
	/**
	 * Created lazily by MySpaceChromeClient on the first progress callback, so it is null until
	 * then.
	 */
	LoadingDialog loadingDialog;
	private String url;
	private ImageButton readerButton;
	private ImageButton commentButton;
	private ImageButton bookShopButton;
	private ImageButton blogButton;
	
	private WebView webView;
	
	/**
	 * Passed to MenuDialog in onKeyUp.
	 */
	Handler handler=new MySpaceHandler(this);
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		url = intent.getStringExtra("_url");
		// MainLayout must already exist once super.onCreate returns, since the blog layout is
		// added into it to fill the parent.
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.MainLayout);
		LinearLayout blog_main = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.blog_main, null);
		mainLayout.addView(blog_main, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		readerButton = (ImageButton) findViewById(R.id.ReaderButton);
		readerButton.setBackgroundResource(R.drawable.title_reader_button2);
		readerButton.setOnClickListener(new ReaderButtonClickListener(this));

		commentButton = (ImageButton) findViewById(R.id.CommentButton);
		commentButton.setBackgroundResource(R.drawable.title_comment_button2);
		commentButton.setOnClickListener(new CommentButtonListener(this));

		bookShopButton = (ImageButton) findViewById(R.id.BookShopButton);
		bookShopButton.setBackgroundResource(R.drawable.title_bookshop_button2);
		bookShopButton.setOnClickListener(new BookShopButtonListener(this));

		blogButton = (ImageButton) findViewById(R.id.BlogButton);
		// Only the blog button uses the variant-1 background; the other three use variant 2.
		blogButton.setBackgroundResource(R.drawable.title_blog_button1);
		blogButton.setOnClickListener(new BlogButtonListener(this));

		webView = (WebView) findViewById(R.id.WebView01);
		WebSettings settings = webView.getSettings();
		// JavaScript is on, and pages that declare no charset are decoded as gb2312.
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("gb2312");
		settings.setSupportZoom(false);
		webView.setWebViewClient(new MySpaceWebViewClient(this));
		webView.setWebChromeClient(new MySpaceChromeClient(this));
		// The page URL comes only from the "_url" extra read above.
		webView.loadUrl(url);
		active = true;
	}

	/**
	 * startUrlActivity brings this screen forward with a new "_url" (e.g. after a new login).
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored URL and reloads the same web view rather than creating a new screen.
		url = intent.getStringExtra("_url");
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never closes this screen directly: it shows a RemindDialog with an empty message
		// and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			RemindDialog dialog = new RemindDialog(this,
					"");
			dialog.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// Menu is handled on key up and consumed; other keys fall through to the default
			// handling.
			handled = true;
			MenuDialog menuDialog = new MenuDialog(this, handler,
					1);
			menuDialog.show();
			break;

		default:
			handled = super.onKeyUp(keyCode, event);
			break;
		}

		return handled;
	}
}
