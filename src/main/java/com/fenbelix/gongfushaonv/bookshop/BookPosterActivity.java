/*
 * Shows one themed book promotion. A banner image and a JSON payload arrive as intent extras, and
 * the JSON becomes a BalanceInfo whose items are maps. One row per item is then built under
 * poster_list, each with a click listener carrying its index. A PosterCoverLoader thread is
 * started only after those rows exist. isDestroyed is false from onCreate until onDestroy, and
 * handler is a BookPosterHandler bound to this activity.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.BaseActivity;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.dialog.MenuDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookPosterActivity extends BaseActivity {

	// 书海专题推荐数据
	BalanceInfo bookInfo;
	ArrayList items = new ArrayList();

	// 专题推荐条目
	LinearLayout posterList;

	// 专题推荐大图
	private Bitmap posterBitmap;

	/**
	 * Cleared in onCreate and set in onDestroy, so it is true only once this screen is gone.
	 */
	boolean isDestroyed;

	Handler handler = new BookPosterHandler(this);

	/** 初始化专题推荐条目 */
	private void fillPosterList() {

		// One comment_local_item row is inflated into posterList per item, and child i then gets
		// item i's texts, so posterList must hold no children of its own before this runs.
		posterList = (LinearLayout) findViewById( R.id.poster_list );

		for (int i = 0; i < bookInfo.items.size(); i++) {
			LayoutInflater.from( this ).inflate( R.layout.comment_local_item,
					posterList );
		}

		int count = posterList.getChildCount();

		for (int i = 0; i < count; i++) {
			RelativeLayout child = (RelativeLayout) posterList.getChildAt( i );
			( (TextView) child.findViewById( R.id.comment_coverText ) )
					.setText( (CharSequence) ( (HashMap) bookInfo.items.get( i ) )
							.get( "title" ) );
			( (TextView) child.findViewById( R.id.comment_bookname ) )
					.setText( (CharSequence) ( (HashMap) bookInfo.items.get( i ) )
							.get( "title" ) );
			( (TextView) child.findViewById( R.id.comment_num ) )
					.setText( "作者："
							+ (String) ( (HashMap) bookInfo.items.get( i ) )
									.get( "author" ) );
			( (TextView) child.findViewById( R.id.comment_review ) )
					.setText( "已有"
							+ (String) ( (HashMap) bookInfo.items.get( i ) )
									.get( "review" ) + "人阅读过本书" );

			// The listener keeps the index, tying a tap on row i to item i of bookInfo.items.
			child.setOnClickListener( new BookInfoClickListener( this, i ) );
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.bookshop_poster );

		isDestroyed = false;

		try {
			Bundle bundle = getIntent().getExtras();

			// A missing "img" extra makes img.length throw, and the catch below then skips the
			// rest of the setup. Bytes that do not decode give a null bitmap, which leaves the
			// layout's own image in place.
			byte[] img = bundle.getByteArray( "img" );
			posterBitmap = BitmapFactory.decodeByteArray( img, 0, img.length );

			// 分析专题推荐数据信息
			String jsonResult = bundle.getString( "jsonResult" );
			// 专题推荐数据
			BalanceInfo balanceInfo = new BalanceInfo();

			// Each entry of "booklist" must carry all six keys, because getString throws
			// JSONException on a missing one and that abandons the whole setup before any text is
			// shown. JSON names are renamed for the item maps, e.g. "booktitle" becomes "title"
			// and "bookurl" becomes "bookinfo_url".
			JSONObject jsonObject = new JSONObject( jsonResult );
			JSONArray jsonArray = jsonObject.getJSONArray( "booklist" );
			HashMap map;
			for (int i = 0; i < jsonArray.length(); i++) {
				map = new HashMap();
				map.put( "title", jsonArray.getJSONObject( i )
						.getString( "booktitle" ).toString() );
				map.put( "cov_url", jsonArray.getJSONObject( i )
						.getString( "bookcover" ).toString() );
				map.put( "bookid", jsonArray.getJSONObject( i )
						.getString( "bookid" ).toString() );
				map.put( "author", jsonArray.getJSONObject( i )
						.getString( "author" ).toString() );
				map.put( "review", jsonArray.getJSONObject( i )
						.getString( "review" ).toString() );
				map.put( "bookinfo_url", jsonArray.getJSONObject( i )
						.getString( "bookurl" ).toString() );
				balanceInfo.items.add( map );
			}
			balanceInfo.topTitle = jsonObject.getString( "toptitle" )
					.toString();
			balanceInfo.topPic = jsonObject.getString( "toppic" )
					.toString();
			balanceInfo.topIntro = jsonObject.getString( "topintro" )
					.toString();

			// bookInfo is assigned only after every field has parsed, so fillPosterList never sees
			// a half-built object.
			bookInfo = balanceInfo;

			( (TextView) findViewById( R.id.poster_string ) )
					.setText( "专 题 推 荐" );

			// 设置专题推荐大图
			ImageView image = (ImageView) findViewById( R.id.poster_img );
			if (posterBitmap != null) {
				image.setImageBitmap( posterBitmap );
			}

			// 设置专题推荐简介文本
			( (TextView) findViewById( R.id.poster_intro ) )
					.setText( bookInfo.topIntro );

			// 开始设置专题推荐条目列表
			fillPosterList();

			// 开始载入专题推荐各条目的封面
			// 启动线程下载数据
			new PosterCoverLoader( this ).start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		isDestroyed = true;
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key opens MenuDialog and consumes the event; every other key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			MenuDialog dialog = new MenuDialog( this, new Handler(), 2 );
			dialog.show();
			return true;
		}

		return super.onKeyUp( keyCode, event );
	}
}
