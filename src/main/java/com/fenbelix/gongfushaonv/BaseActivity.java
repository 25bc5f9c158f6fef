/*
 * Base screen for the app: it runs full-screen, opens a menu on the Menu key, and has helpers that
 * open another Activity behind a LoadingDialog. Each launcher first stores the caller in
 * appContext so the shared MessageHandler can show errors there. It then shows the dialog,
 * attaches a key listener that sets a cancel flag, and starts a worker that builds the URL or runs
 * the request and launches the target unless the flag was set. Setting exitRequested makes every
 * BaseActivity finish itself on create, start or resume. There are also static checks for SD card
 * state, free space and book files.
 */
package com.fenbelix.gongfushaonv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.fenbelix.gongfushaonv.blog.MySpaceActivity;
import com.fenbelix.gongfushaonv.bookComment.NetCommentActivity;
import com.fenbelix.gongfushaonv.bookshop.BookShopActivity;
import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.db.UrlBuilder;
import com.fenbelix.gongfushaonv.dialog.LoadingDialog;
import com.fenbelix.gongfushaonv.dialog.MenuDialog;
import com.fenbelix.gongfushaonv.network.ApiRequest;

import java.io.File;

/**
 * 可返回到底层activity的基activity类，不具备标题的功能
 */

public class BaseActivity extends Activity {

    /**
     * 消息Handler，用来处理网络请求时的错误代码
     */
    static Handler messageHandler = new MessageHandler();

    /**
     * Each launcher sets this before its worker starts, and MessageHandler shows its toasts and
     * dialogs on it, so it always refers to the most recent caller.
     */
    static Context appContext; // Activity的上下文

	/**
	 * Once true, onCreate, onStart and onResume finish the activity, and MainActivity exits the
	 * process.
	 */
	public static boolean exitRequested = false;

    /**
     * Per-instance cancel flag. BackKeyListener sets it, and UrlLoadTask reads it and clears it in
     * its finally block.
     */
    boolean backPressed = false;

    /**
     * Set by RequestCancelListener when back is pressed during a startActivityWithBundle request.
     */
    boolean cancelRequested = false;

	/**
	 * Static flag used by startLoadingActivity, which has no instance to hold one.
	 * CancelKeyListener sets it, and UrlLaunchTask reads and clears it.
	 */
	static boolean loadCancelled = false;

	static boolean globalCancelled = false;

	/**
	 * True only when the state string equals MEDIA_MOUNTED, so read-only or removed storage counts
	 * as not mounted.
	 */
	public static boolean isSdCardMounted() {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}
    /**
	 * 检验SD卡可用空间是否够用
	 *
	 */
	public static boolean hasFreeSpace(int size) {
		String sdcard = Environment.getExternalStorageDirectory().getPath();
		File path = new File(sdcard);
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Four blocks are held back as a margin. With 4096-byte blocks and 10 available the limit
		// is 4096 * 6 = 24576, so size 24576 passes and 24577 fails.
		if(size <= blockSize * (availableBlocks - 4))
			return true;
		else
			return false;
	}
	/**
	 * 在SD卡中搜索某个文件
	 *
	 * @return 找到返回0，否则返回-1
	 */
	public static int findBookFile(String fileName) {
		// Stays -1 unless a regular file with exactly this name is found; the comparison is
		// case-sensitive.
		int res = -1;
		File sdDir = new File(Environment.getExternalStorageDirectory()
				+ "/byread");
		// The byread folder is created if absent, so the search has that side effect even when
		// nothing matches.
		if(!sdDir.exists()) sdDir.mkdirs();
		File[] files = sdDir.listFiles();

		// A folder that cannot be made or read lists as null, so nothing is found.
		for (int i = 0; files != null && i < files.length; i++) {
			File file = files[i];

			// Directories are skipped, and only direct children are checked; subfolders are not
			// searched.
			if (file.isFile())
				if (fileName.equals(file.getName())) {
					res = 0;
					break;
				}

		}
		Logger.log("searchSDcard", "res=" + res);
		return res;
	}

    /**
     * Static variant with no activity instance. Cancel goes through the static loadCancelled flag,
     * and UrlLaunchTask passes the built URL as the "url" extra.
     */
    public static void startLoadingActivity(Context context, Class targetClass, String url) {
        appContext = context;
		LoadingDialog waitDialog = new LoadingDialog(context);
        // 显示加载页面
        waitDialog.show();
        // A back press sets loadCancelled, which UrlLaunchTask checks only after its delay and URL
        // build.
        waitDialog
				.setOnKeyListener(new CancelKeyListener());
		new Thread(new UrlLaunchTask(url, context, targetClass, waitDialog)).start();
    }

    /**
     *
     * @param url
     * @param context
     * @param targetClass
     */
    public final void startUrlActivity(Context context, Class targetClass, String url) {
        appContext = context;
        // 针对层级几个Activity：网络评论、阅读空间作特殊处理，不隐藏，也不销毁
        if (targetClass.equals(NetCommentActivity.class)
                && NetCommentActivity.loaded == true) {
            Intent intent;
            // 转入网络评论地址
            String newUrl = UrlBuilder.buildWapUrl(url + AppUtils.getUserId(this),
                    context);
            intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("_url", newUrl);
            intent.setClass(context, targetClass);
            startActivity(intent);
        } else if (targetClass.equals(MySpaceActivity.class)
                && MySpaceActivity.active) {
            Intent intent;
            // 转入阅读空间地址
            String newUrl = UrlBuilder.buildWapUrl(url + AppUtils.getUserId(this),
                    context);
            intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("_url", newUrl);
            intent.setClass(context, targetClass);
            startActivity(intent);

        } else {
			// Otherwise UrlLoadTask does the same build on a thread after a delay, and
			// BackKeyListener lets the user abort it through backPressed.
			LoadingDialog waitDialog = new LoadingDialog(context);
            // 显示加载页面
            waitDialog.show();
            waitDialog
					.setOnKeyListener(new BackKeyListener(this));
			new Thread(new UrlLoadTask(this, url, context, targetClass, waitDialog)).start();
        }
    }

    /**
     * <strong>startActivityWithBundle</strong>
     * 判断页面是否已加载,
     * 已加载则直接跳转,未加载则向服务器发送请求
     *
     * @param requestApi
     * @param context
     * @param targetClass
     * @param bundle
     */
    public final void startActivityWithBundle(String requestApi, final Context context,
			Class targetClass, Bundle bundle) {
        // bookshop页面已加载则直接跳转
        if (BookShopActivity.isLoaded) {
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(context, targetClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else {

            appContext = context;
			// The same request object goes to the cancel listener and to the thread, so back can
			// stop it while it runs.
			final ApiRequest request = new ApiRequest(context, requestApi);

			LoadingDialog waitDialog = new LoadingDialog(context);
            // 显示加载页面
            waitDialog.show();
            waitDialog
                    .setOnKeyListener(new RequestCancelListener(this, request));
			new ConnectThread(this, request, bundle, context, targetClass, waitDialog)
					.start();
        }
    }

    /**
     * 向服务器发送请求后跳转到目标页面
     *
     * @param requestApi
     * @param context
     * @param targetClass
     * @param bundle
     * @param isLoaded
     */
    public final void startActivityWithFlag(String requestApi, final Context context,
            Class targetClass, Bundle bundle, boolean isLoaded) {
        // Unlike startActivityWithBundle, this always runs the request. isLoaded is only passed on
        // to ConnectFinishThread.
        appContext = context;



		final ApiRequest request = new ApiRequest(context, requestApi);
		LoadingDialog waitDialog = new LoadingDialog(context);
        // 显示加载页面
        waitDialog.show();
        waitDialog
				.setOnKeyListener(new FinishRequestCancelListener(this, request));
		new ConnectFinishThread(this, request, bundle, context, targetClass, isLoaded,
				waitDialog).start();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window flags and the no-title feature are set before setContentView, since a window
		// feature must be requested before content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.main);

		// UrlBuilder is initialised by whichever BaseActivity is created while it still has no
		// query params.
		if (!UrlBuilder.hasQueryParams()) {
			UrlBuilder.init(BaseActivity.this);
		}
		// The exit check runs after setup, so a screen recreated during an exit closes straight
		// away.
		if(exitRequested) this.finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// The menu opens on key up and the event is consumed; other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			MenuDialog menuDialog = new MenuDialog(this,
					new Handler(), 1);
			menuDialog.show();
		} else {
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is checked on both start and resume so that screens underneath finish as each
		// comes back into view during an exit.
		if(exitRequested) this.finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(exitRequested) this.finish();
	}
}
