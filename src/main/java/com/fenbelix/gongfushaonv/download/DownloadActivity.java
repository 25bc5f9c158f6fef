/*
 * Screen listing the stored downloads. onCreate registers its handler with DownloadManager, loads
 * the list, starts a download passed in the "new" extra, then binds the adapter; thread updates
 * reach the list through DownloadEventHandler and then this screen's ActivityHandler.
 */
package com.fenbelix.gongfushaonv.download;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.fenbelix.gongfushaonv.R;

import java.util.Vector;

public class DownloadActivity extends Activity {
	DownloadManager manager;
	DownloadListAdapter adapter = null;
	Vector downloads = new Vector();
	private Handler handler;
	private ListView listView;

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_list);

		// 在主线程创建的Handler，可以直接更新UI
		handler = new ActivityHandler(this);

		// 获取下载管理器并加载下载列表
		manager = DownloadManager.getInstance(this, handler);
		// Must follow getInstance, which sets the storage that loadDownloadList reads.
		downloads = manager.loadDownloadList();

		Object object = this.getIntent().getSerializableExtra("new");
		if (object != null) {
			DownloadItem download = (DownloadItem) object;
			// The 1000 message this sends is handled only after onCreate returns on this thread,
			// when the adapter already exists.
			manager.startDownload(this, download);
		}
		listView = (ListView) findViewById(R.id.DownloadListView);
		listView.setOnItemClickListener(new ItemClickListener(this));
		adapter = new DownloadListAdapter(this, this, downloads);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		// The manager keeps the latest screen's handler; this one's is let go with the screen.
		if (DownloadManager.handler == handler) {
			DownloadManager.handler = null;
		}
		handler = null;
		super.onDestroy();
	}
 }
