/*
 * Launch screen: it shows a splash, clears the session, ticket and login state, and waits for the
 * first key or touch. That first input either opens a book passed by a VIEW intent, adding it to
 * the BookLibrary first and showing it in LocalBookReader, or goes to RecentActivity. The process
 * exits when the reader returns, and also whenever exitRequested is set.
 */
package com.fenbelix.gongfushaonv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.db.ScreenScale;
import com.fenbelix.gongfushaonv.library.BookLibrary;
import com.fenbelix.gongfushaonv.library.RecentActivity;
import com.fenbelix.gongfushaonv.reader.LocalBookReader;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

/**
 * <strong>MainActivity</strong> 主Activity，用来转入其他的Activity
 */
public class MainActivity extends Activity {

	/**
	 * Guards handleLaunchIntent so that only the first key or touch navigates.
	 */
	private boolean started = false;

	final void handleLaunchIntent() {
		if(!started) {
			started = true;
			Intent intent  = this.getIntent();
			if(intent.getAction().equals(Intent.ACTION_VIEW)) {
				String bookPath = URLDecoder.decode(intent.getDataString());
				if(bookPath!= null && bookPath.indexOf("/sdcard") >= 0) {
					bookPath = bookPath.substring(bookPath.indexOf("/sdcard"));
					// Only paths that resolve under /sdcard are added and opened; any other path
					// falls through to the recent list.
					if (isInsideSdcard(bookPath)) {
						final BookLibrary library = new BookLibrary(this);
						library.addFile(bookPath, this);
						
						Intent readerIntent = new Intent(this, LocalBookReader.class);
						readerIntent.putExtra("bacType", 0);
						readerIntent.putExtra("bkintro", library.findBook(bookPath).toBundle());
						// Started for a result so that onActivityResult can end the process when
						// the reader closes.
						startActivityForResult(readerIntent, 0x01);
						return;
					}
				}
			}

			Intent recentIntent = new Intent();
			recentIntent.setClass(MainActivity.this, RecentActivity.class);
			startActivity(recentIntent);
		}
	}

	private static boolean isInsideSdcard(String path) {
		try {
			// Canonical paths resolve "..", so "/sdcard/../data/x" becomes "/data/x" and fails the
			// prefix test. Appending the separator stops "/sdcardX" from matching.
			String base = new File("/sdcard").getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
		System.exit(0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(BaseActivity.exitRequested) System.exit(0);
		else {
		    // 设置全屏
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
		    setContentView(R.layout.splash);
		    // init屏幕大小
		    ScreenScale.init(this);
		    new Thread(new SplashRunnable( this )).start();
		    // Every fresh start clears the stored session id and service ticket and marks the user
		    // logged out.
		    AppUtils.setSessionId(this, "");
		    AppUtils.setServiceTicket(this, "");
		    AppUtils.setLoggedOut(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		handleLaunchIntent();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(BaseActivity.exitRequested) System.exit(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		handleLaunchIntent();
		return super.onTouchEvent(event);
	}
}
