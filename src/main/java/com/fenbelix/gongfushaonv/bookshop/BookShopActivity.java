/*
 * Runs the bookshop home tab. onCreate styles the four title-bar buttons and then branches on
 * login state. Logged-out users see a login pane. Logged-in users get banner data parsed from the
 * "jsonResult" extra, a recommended-book list, search and category buttons, and a rotating poster
 * whose bytes TopCoverLoader fills into posterImages while a Timer runs PosterTimerTask. The
 * static isLoaded and the isDestroyed flag report whether this screen finished loading or is gone,
 * and onDestroy resets both and stops the timer.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.BaseActivity;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.dialog.RemindDialog;
import com.fenbelix.gongfushaonv.network.NetworkManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BookShopActivity extends BaseActivity {

	// 标题条四个按钮
	private ImageButton readerButton;
	private ImageButton commentButton;
	private ImageButton bookShopButton;
	private ImageButton blogButton;

	// “查找”按钮和编辑框
	ImageButton searchButton;
	EditText searchEditText;
	/**
	 * The prompt is written into the search box as its text rather than set as a hint.
	 */
	private final String searchHint = "请输入书名或作者名";

	// 推荐图书
	LinearLayout recommendList;
	BalanceInfo bookInfo;
	ArrayList items = new ArrayList();

	ImageView posterImage;

	Handler handler = new BookShopHandler( this );

	byte[][] posterImages;

	int currentIndex;

	/**
	 * One Timer per activity; onDestroy cancels it, and a cancelled Timer accepts no new tasks.
	 */
	private Timer carouselTimer = new Timer();

	private TimerTask carouselTask;

	/**
	 * This field is static: it is set only after every view and loader has started without an
	 * exception, and cleared again when the instance is destroyed.
	 */
	public static boolean isLoaded = false;

	/** Set in onDestroy, so the cover loader stops. */
	boolean isDestroyed;

	/** 初始化推荐列表 */
	private void fillRecommendList() {

		// Rows are appended to whatever recommendList already holds, and each child gets a
		// BookItemClickListener with its own position. The cover loader starts at the end of this
		// method, before the search and poster controls are wired.
		recommendList = (LinearLayout) findViewById( R.id.bookshop_recommendBook );

		for (int i = 0; i < bookInfo.items.size(); i++) {
			LayoutInflater.from( this ).inflate( R.layout.bookshop_booklist,
					recommendList );
		}

		int count = recommendList.getChildCount();

		for (int i = 0; i < count; i++) {
			RelativeLayout child = (RelativeLayout) recommendList.getChildAt( i );
			child.setOnClickListener( new BookItemClickListener( this, i ) );
		}

		// 开始载入封面图片
		new BookCoverLoader( this ).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		// 默认隐藏软键盘
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );

		// 加载主布局
		// The view is inflated with a null parent and then added to MainLayout at full size.
		// findViewById only finds MainLayout if a content view containing it is already set, and
		// this method sets none.
		RelativeLayout mainLayout = (RelativeLayout) LayoutInflater.from(
				BookShopActivity.this ).inflate( R.layout.bookshop_main, null );
		RelativeLayout pagerLayout = (RelativeLayout) findViewById( R.id.MainLayout );
		pagerLayout.addView( mainLayout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT ) );

		// 标题条样式
		readerButton = (ImageButton) findViewById( R.id.ReaderButton );
		readerButton.setBackgroundResource( R.drawable.title_reader_button2 );
		readerButton.setOnClickListener( new ReaderButtonClickListener( this ) );

		commentButton = (ImageButton) findViewById( R.id.CommentButton );
		commentButton.setBackgroundResource( R.drawable.title_comment_button2 );
		commentButton.setOnClickListener( new LocalCommentClickListener( this ) );

		bookShopButton = (ImageButton) findViewById( R.id.BookShopButton );
		bookShopButton.setBackgroundResource( R.drawable.title_bookshop_button1 );
		// The bookshop button alone uses a button1 drawable and an EmptyClickListener; the other
		// three use their button2 drawables.
		bookShopButton.setOnClickListener( new EmptyClickListener( this ) );

		blogButton = (ImageButton) findViewById( R.id.BlogButton );
		blogButton.setBackgroundResource( R.drawable.title_blog_button2 );
		blogButton.setOnClickListener( new SpaceClickListener( this ) );

		// 若未登录，则显示登录界面
		if (!NetworkManager.getInstance( this ).isLoggedIn()) {
			// Logged out: only the login pane is shown and wired, so no banner data is read, no
			// loader or timer task starts, and this method leaves isLoaded as it was.
			findViewById( R.id.bookshop_normal ).setVisibility( View.INVISIBLE );
			findViewById( R.id.bookshop_login ).setVisibility( View.VISIBLE );

			MainUrlHandler handler = new MainUrlHandler( this );
			TextView loginButton = (TextView) findViewById( R.id.bookshop_login_button );
			loginButton.setOnClickListener( new LoginClickListener( this, handler ) );
		}

		else {
			try {
				findViewById( R.id.bookshop_normal ).setVisibility(
						View.VISIBLE );
				findViewById( R.id.bookshop_login )
						.setVisibility( View.INVISIBLE );

				// Missing extras or an unparsable jsonResult throw here or in the parser, and the
				// catch below then skips every later step, so no carousel task is scheduled.
				Bundle bundle = getIntent().getExtras();
				// 分析数据
				String jsonResult = bundle.getString( "jsonResult" );
				// 推荐图书
				// The banner count fixes the size of posterImages, with one slot per poster. Each
				// slot stays null until TopCoverLoader fills it.
				bookInfo = BookJsonParser.parseHomeBanners( jsonResult );

				// 初始化保存轮动海报图片的数组
				posterImages = new byte[bookInfo.banners.size()][];

				// 设置推荐列表
				fillRecommendList();

				// 查找框
				searchEditText = (EditText) findViewById( R.id.SearchEditText );
				searchEditText.setText( searchHint );
				searchEditText.setOnClickListener( new ClearSearchHintListener(
						this ) );

				searchButton = (ImageButton) findViewById( R.id.SearchButton );
				searchButton.setOnTouchListener( new SearchTouchListener( this ) );

				// 查找热门书单
				ImageButton topButton = (ImageButton) findViewById( R.id.but_top );
				topButton.setOnClickListener( new ShowBookListListener( this ) );

				// 查找书籍分类
				ImageButton categoryButton = (ImageButton) findViewById( R.id.but_category );
				categoryButton.setOnClickListener( new BookCategoryClickListener(
						this ) );

				// 查找最新书籍列表
				ImageButton newButton = (ImageButton) findViewById( R.id.but_new );
				newButton.setOnClickListener( new NewBookClickListener( this ) );

				posterImage = (ImageView) findViewById( R.id.bookshop_poster_img );
				posterImage.setOnClickListener( new PosterClickListener( this ) );

				ImageButton prevButton = (ImageButton) findViewById( R.id.poster_button_l );
				ImageButton nextButton = (ImageButton) findViewById( R.id.poster_button_r );

				prevButton.setOnClickListener( new PrevPosterClickListener(
						this ) );
				nextButton.setOnClickListener( new NextPosterClickListener(
						this ) );

				// 启动线程载入所有轮动海报图片
				new TopCoverLoader( this ).start();

				// 3s后开始，每隔5s切换海报
				carouselTask = new PosterTimerTask( this );
				// The task runs on the Timer's own background thread, not the UI thread; e.g. its
				// runs fall 3 s, 8 s and 13 s after scheduling.
				carouselTimer.schedule( carouselTask, 3000L, 5000L );

				isLoaded = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下返回键，弹出提示框
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed and the reminder dialog is shown instead of closing the
			// activity; other keys keep the default handling.
			new RemindDialog( this, "" ).show();
			return true;
		}

		return super.onKeyDown( keyCode, event );
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// A new instance must fetch its data again instead of only being reordered to the front.
		isLoaded = false;
		isDestroyed = true;
		// Cancelling stops further carousel runs; a run already in progress is allowed to finish.
		carouselTimer.cancel();
		super.onDestroy();
	}

}
