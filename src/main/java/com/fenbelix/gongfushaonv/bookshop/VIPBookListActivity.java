/*
 * Shows the chapter collections of one book and starts buying and downloading them. onCreate reads
 * the JSON, cover bytes, url, author and book id from the intent extras and parses the JSON. It
 * then passes the items to handleBookList, which appends them to books before the
 * VipBookListAdapter is built over that list. loadMore does the same for a further page. Purchase,
 * recharge and download each show a LoadingDialog with its own key listener and start a worker
 * thread.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.BaseActivity;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.dialog.LoadingDialog;
import com.fenbelix.gongfushaonv.dialog.MenuDialog;
import com.fenbelix.gongfushaonv.download.DownloadItem;
import com.fenbelix.gongfushaonv.network.ApiRequest;
import com.fenbelix.gongfushaonv.network.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class VIPBookListActivity extends BaseActivity {

	BalanceInfo bookInfo;
	ArrayList books = new ArrayList();

	String bookAuthor;
	String bookUrl;
	String bookId;
	byte[] coverImage;

	// 购买提示文本
	final String[] purchaseMessages = { "百阅宝，", "您的百阅宝余额为", "购买本合辑需要花费",
			"是否确认购买？", "余额不足是否充值？" };

	private final int msgFetchFailed = 9;
	private final int msgBuyBook = 10;
	private final int msgRecharge = 13;
	private final int msgConfirmBuy = 14;
	private final int msgBalance = 12;

	// 适配器
	VipBookListAdapter adapter;

	Handler handler = new BookListHandler( this );

	boolean loading = false;
	boolean buying = false;
	boolean downloadCancelled = false;

	/** 显示载入框并启动下载线程，按键可取消 */
	static void startDownload(VIPBookListActivity activity, DownloadItem task) {
		LoadingDialog loadingDialog = new LoadingDialog( activity );
		loadingDialog.show();
		loadingDialog.setOnKeyListener( new VipBookCancelKeyListener( activity ) );
		new VipDownloadThread( activity, task, loadingDialog ).start();
	}

	/** 请求更多合辑并加入列表 */
	static void loadMore(VIPBookListActivity activity, String url) throws JSONException {
		// statusCode picks the branch: -1 shows a connection toast, 200 replaces bookInfo and
		// appends the new items, and any other code changes nothing. Toast needs a thread with a
		// Looper, so the -1 branch expects such a caller.
		ApiResponse result = new ApiRequest( activity, url ).send();
		switch (result.statusCode) {
		case -1:
			Toast.makeText( activity, "服务器连接失败，请稍后再试", Toast.LENGTH_LONG ).show();
			break;
		case 200:
			activity.bookInfo = BookJsonParser.parseChapterMixList( result.content );
			activity.handleBookList( activity.bookInfo.items );
			break;
		default:
			break;
		}
	}

	static void startPurchaseRequest(VIPBookListActivity activity, String url, int index) {
		// The request is built first so the dialog's back-key listener and PurchaseThread hold the
		// same ApiRequest.
		ApiRequest request = new ApiRequest( activity, url );
		LoadingDialog loadingDialog = new LoadingDialog( activity );
		loadingDialog.show();
		loadingDialog.setOnKeyListener( new PrimaryBackKeyListener( activity, request ) );
		new PurchaseThread( activity, request, index, loadingDialog ).start();
	}

	/**
	 * Status "0" appends the items, "1" to "4" each show a message, and any other status does
	 * nothing. A chapmixNum that is not numeric throws NumberFormatException.
	 */
	private void handleBookList(ArrayList items) {
		// bookInfo must already hold the parse whose items are passed in, since its result and
		// chapmixNum decide what happens to them.
		if (bookInfo.result.equals( "0" )) {
			for (int i = 0; i < items.size(); i++) {
				books.add( items.get( i ) );
			}
			// 查看总数
			int totalCount = Integer.parseInt( bookInfo.chapmixNum );
			Logger.log( "VIPBookListActivity", "合辑总数=" + totalCount );
			Logger.log( "VIPBookListActivity", "合辑当前数=" + books.size() );

			// With a total of 25 and 20 rows after the append, the list grows to 21 with the "查 看
			// 更 多..." entry; with 25 of 25 nothing is added.
			if (totalCount > books.size()) {
				HashMap map = new HashMap();
				map.put( "title", "查 看 更 多..." );
				map.put( "size", "666" );
				books.add( map );
			}
		} else if (bookInfo.result.equals( "1" ))
			Toast.makeText( this, "无效的书籍名", Toast.LENGTH_LONG ).show();
		else if (bookInfo.result.equals( "2" ))
			Toast.makeText( this, "无效的合辑数", Toast.LENGTH_LONG ).show();
		else if (bookInfo.result.equals( "3" ))
			Toast.makeText( this, "获取失败，请稍后再试", Toast.LENGTH_LONG ).show();
		else if (bookInfo.result.equals( "4" ))
			Toast.makeText( this, "系统出错，请联系客服", Toast.LENGTH_LONG ).show();
	}

	static void startRechargeRequest(VIPBookListActivity activity, String url, int index) {
		// Same pattern as startPurchaseRequest, but here SecondaryBackKeyListener and a
		// VipBuyCheckThread share the request.
		ApiRequest request = new ApiRequest( activity, url );
		LoadingDialog loadingDialog = new LoadingDialog( activity );
		loadingDialog.show();
		loadingDialog.setOnKeyListener( new SecondaryBackKeyListener( activity, request ) );
		new VipBuyCheckThread( activity, request, index, loadingDialog ).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.bookshop_vip_main );

		try {
			Bundle bundle = getIntent().getExtras();

			String jsonResult = bundle.getString( "jsonResult" );
			coverImage = bundle.getByteArray( "byteImg" );
			bookUrl = bundle.getString( "url" );
			bookAuthor = bundle.getString( "author" );
			bookId = bundle.getString( "bookid" );
			Logger.log( "VIPBookListActivity", "URL=" + bookUrl );

			// Any failure in the extras or the JSON skips the rest of setup and leaves adapter
			// null.
			bookInfo = BookJsonParser.parseChapterMixList( jsonResult );
			// 处理合辑列表
			handleBookList( bookInfo.items );

			// 修改标题
			( (TextView) findViewById( R.id.vip_title_name ) ).setText( "合 辑 列 表" );

			// 设置书籍列表
			ListView listView = (ListView) findViewById( R.id.vip_book_listview );
			listView.setOnItemClickListener( new VipBookItemClickListener( this ) );
			// Built after handleBookList, so the first items and any placeholder row are already
			// in books.
			adapter = new VipBookListAdapter( this, this, books );
			listView.setAdapter( adapter );

		} catch (Exception e) {
			e.printStackTrace();
		}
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

}
