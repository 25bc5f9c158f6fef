/*
 * Shows the locally stored book notes as a list inside the shared MainLayout frame, with tab-bar
 * buttons for the reader, shop and space screens and a local/net tab pair. A BookNoteManager loads
 * the notes into its notes Vector; the adapter displays that Vector, and the item click listener
 * indexes it by position. The list is reloaded and rebound after a return from CommentsActivity
 * and on each resume that follows a pause, so changes made on other screens appear.
 */
package com.fenbelix.gongfushaonv.bookComment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenbelix.gongfushaonv.BaseActivity;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.bookshop.ReaderButtonClickListener;
import com.fenbelix.gongfushaonv.book.BookNoteManager;
import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.dialog.RemindDialog;

public class LocalCommentActivity extends BaseActivity {

	private ImageButton readerButton;
	private ImageButton commentButton;
	private ImageButton bookShopButton;
	private ImageButton blogButton;

	private ImageView localButton;
	private ImageView netButton;

	private ListView listView;

	CommentListAdapter adapter;
	/**
	 * Read by CommentItemClickListener, which maps a row position into store.notes.
	 */
	BookNoteManager store;

	/**
	 * Set only in onPause, so the first onResume, which directly follows onCreate, skips a reload
	 * that onCreate has just done.
	 */
	private boolean paused;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 0 is the request code CommentItemClickListener uses when it opens CommentsActivity.
		if (requestCode == 0) {
			// 重新装入列表
			store.start(null, null, null);
			// 列表显示内容
			adapter.setComments(store.notes);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.MainLayout);
		LinearLayout content = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.comment_local, null);
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The content must be added to MainLayout before the findViewById calls below, or ids
		// inside comment_local would not be found.
		mainLayout.addView(content, contentParams);

		/**初始化button并添加onClick方法**/
		this.readerButton = (ImageButton) findViewById(R.id.ReaderButton);
		// Only the comment button gets its "1" background and the others get "2", the same pattern
		// as NetCommentActivity's tab bar.
		this.readerButton.setBackgroundResource(R.drawable.title_reader_button2);
		this.readerButton.setOnClickListener(new ReaderButtonClickListener(this));

		this.commentButton = (ImageButton) findViewById(R.id.CommentButton);
		this.commentButton.setBackgroundResource(R.drawable.title_comment_button1);
		this.commentButton.setOnClickListener(new LocalCommentButtonListener(this));

		this.bookShopButton = (ImageButton) findViewById(R.id.BookShopButton);
		this.bookShopButton.setBackgroundResource(R.drawable.title_bookshop_button2);
		this.bookShopButton.setOnClickListener(new LocalBookShopClickListener(this));

		this.blogButton = (ImageButton) findViewById(R.id.BlogButton);
		this.blogButton.setBackgroundResource(R.drawable.title_blog_button2);
		this.blogButton.setOnClickListener(new LocalBlogClickListener(this));

		this.localButton = (ImageView) findViewById(R.id.local_button);
		this.localButton.setBackgroundResource(R.drawable.comment_local_button_down);
		this.localButton.setOnClickListener(new LocalTabClickListener(this));

		this.netButton = (ImageView) findViewById(R.id.net_button);
		this.netButton.setBackgroundResource(R.drawable.comment_net_button_up);
		this.netButton.setOnClickListener(new LocalNetTabClickListener(this));

		listView = (ListView) findViewById(R.id.comment_local_ListView);

		// 添加点击打开评论事件
		listView.setOnItemClickListener(new CommentItemClickListener(this));

		// 准备数据源
		store = new BookNoteManager(this, 4);
		// Loaded before the adapter is built, so the adapter receives the filled notes Vector.
		store.start(null, null, null);

		// 绑定到ListView 
		adapter = new CommentListAdapter(this, this,store.notes);
		listView.setAdapter(adapter);

		Logger.log("LocalCommentActivity","onCreate");
	}

	/**
	 * 处理回退键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed: it shows a RemindDialog, and returning true stops the default
			// finish.
			new RemindDialog(this, "").show();
		} else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This path covers a return from any screen, such as the net tab bringing this one to the
		// front, not only from CommentsActivity.
		if (paused) {
			paused = false;

			// 重新装入列表
			store.start(null, null, null);
			// 列表显示内容
			adapter.setComments(store.notes);
		}
	}

}
