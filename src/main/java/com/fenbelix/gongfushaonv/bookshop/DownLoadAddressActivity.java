/*
 * Lists the download addresses of one book. onCreate parses the "jsonResult" extra into a
 * BalanceInfo and closes the screen with a toast if that fails. It then shows the disclaimer text
 * and binds the items to a ListView through BookAddressAdapter. A tap goes to
 * DownloadItemClickListener, which is given the author and cover bytes from the same extras.
 * startDownload shows a LoadingDialog and hands it, with the task, to a DownloadStartThread.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.BaseActivity;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.dialog.LoadingDialog;
import com.fenbelix.gongfushaonv.dialog.MenuDialog;
import com.fenbelix.gongfushaonv.download.DownloadItem;

public class DownLoadAddressActivity extends BaseActivity {
	private Activity activity;
	private ListView addressList;
	BalanceInfo bookInfo;
	private TextView descriptionText;

	public Handler handler = new DownloadHandler( this );

	/** 显示载入框并启动下载线程 */
	static void startDownload(DownLoadAddressActivity activity, DownloadItem task) {
		LoadingDialog loadingDialog = new LoadingDialog( activity );
		loadingDialog.show();
		new DownloadStartThread( activity, task, loadingDialog ).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		activity = this;

		setContentView( R.layout.bookshop_address );

		Bundle bundle = getIntent().getExtras();

		// 分析下载地址数据
		try {
			String jsonResult = bundle.getString( "jsonResult" );
			bookInfo = BookJsonParser.parseDownloadList( jsonResult );
		} catch (Exception e) {
			e.printStackTrace();
			// An address list that cannot be read closes the screen.
			Toast.makeText( this, "获取失败，请稍后再试", Toast.LENGTH_LONG ).show();
			finish();
			// Returning ends onCreate here, so no view below is bound when parsing fails.
			return;
		}

		// Either extra may be absent, and the listener then receives null; only a failed parse
		// above ends the screen.
		byte[] coverBytes = bundle.getByteArray( "byteImg" );
		String author = bundle.getString( "author" );

		// 书籍介绍文本
		descriptionText = (TextView) findViewById( R.id.mzsm );
		descriptionText.setText( bookInfo.disclaimer );

		addressList = (ListView) findViewById( R.id.address_listview01 );
		BookAddressAdapter bookAddressAdapter = new BookAddressAdapter(
				activity, bookInfo.items );
		addressList.setAdapter( bookAddressAdapter );
		addressList.setOnItemClickListener( new DownloadItemClickListener(
				this, author, coverBytes ) );

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			MenuDialog dialog = new MenuDialog( this, new Handler(), 2 );
			dialog.show();
			return true;
		}

		return super.onKeyUp( keyCode, event );
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
