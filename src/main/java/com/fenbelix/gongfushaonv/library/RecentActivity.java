/*
 * Shows up to ten library books with status 1, newest read first, and wires the title buttons to
 * the blog, shop, comment and detail screens. onCreate builds the views and a DetailListAdapter
 * over recentBooks. onResume, a delete, a reader result and a missing file each rebuild that list
 * through loadRecentBooks. As the BookListListener, it opens a book in LocalBookReader on click,
 * asks before deleting on long click, and writes back the entry the reader returns.
 */
package com.fenbelix.gongfushaonv.library;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.BaseActivity;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.book.BookNoteManager;
import com.fenbelix.gongfushaonv.db.BookStore;
import com.fenbelix.gongfushaonv.dialog.RemindDialog;
import com.fenbelix.gongfushaonv.reader.LocalBookReader;

import java.io.File;
import java.util.ArrayList;

public class RecentActivity extends BaseActivity implements BookListListener {

	/**
	 * 读书、导航按钮
	 */
	private ImageButton readerButton;
	private ImageButton commentButton;
	private ImageButton bookShopButton;
	private ImageButton blogButton;
	
	/**
	 * 最近阅读书籍ListView对应的BookList
	 */
	private ArrayList recentBooks = new ArrayList();
	/**
	 * Holds the same recentBooks list, so loadRecentBooks edits it in place and then calls
	 * notifyDataSetChanged.
	 */
	private DetailListAdapter adapter;
	
	private BookSharer sharer;
	
	/**
	 * 书库
	 */
	private BookLibrary bookStore;
	
	/**
	 * 删除书籍
	 * @param deleteFile	是否删除文件
	 * @param item			要删除的图书
	 * @param store			图书库
	 * @param context		Context
	 */
	public static void deleteBook(boolean deleteFile, BookItem item, BookLibrary store, Context context) {
		// The library record is removed first. A failed file delete only shows a toast, and the
		// removal of notes, bookmarks and catalogue rows and the final toast still run.
		String bookPath = item.path;
		String bookTitle = item.title;
		
		//从书库中删除
		store.removeBook(bookPath, context);
		
		//删除文件
		if (deleteFile) {
			File bookFile = new File(bookPath);
			if (!bookFile.delete())
				Toast.makeText(context,"文件删除失败",Toast.LENGTH_SHORT).show();
		}
		
		//删除笔记
		BookNoteManager bnm = new BookNoteManager(context, 4);
		// The manager built with 4 is started with null arguments before its notes are removed,
		// and the one built with 5 removes notes without a start call.
		bnm.start(null, null, null);
		bnm.removeNotesFor(bookPath);
		new BookNoteManager(context, 5).removeNotesFor(bookPath);
		BookStore.getInstance(context).deleteBookMarksById(bookPath, "BookChapter");
		
		Toast.makeText(context,"《"+bookTitle+"》已删除",Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 加载最近阅读的书籍，并显示到ListView
	 */
	private void loadRecentBooks() {
		recentBooks.clear();
		
		ArrayList reading = new ArrayList();
		// Iterates a snapshot array of the library's entries and keeps only those whose status is
		// 1.
		for (Object obj : bookStore.books.values().toArray()) {
			System.out.println(obj.hashCode() + " status " + ((BookEntry)obj).status);
			if (((BookEntry)obj).status == 1)
				reading.add((BookEntry)obj);
		}
		
		// 最多显示10本
		int count = (10>reading.size() ? reading.size() : 10);
		// Each pass finds the largest lastReadTime among the remaining entries and removes it.
		// With 12 reading books the list gets the 10 newest in descending order. On a tie the
		// lower index wins because the comparison is strict.
		for (int i=0; i<count; i++) {
			int mostRecent = 0;
			for (int j=0; j<reading.size(); j++) {
				if (((BookEntry)reading.get(j)).lastReadTime>((BookEntry)reading.get(mostRecent)).lastReadTime) {
					mostRecent = j;
				}
			}
			
			BookEntry be = (BookEntry)reading.get(mostRecent);
			reading.remove(mostRecent);	// it's popped out
			
			BookItem item = new BookItem();
			item.author = be.author;
			item.title = be.title;
			item.progress = be.progress;
			item.lastReadTime = be.lastReadTime;
			
			item.path = be.filePath;
			item.cover = null;
			// A cover is decoded only when coverPath is non-empty and names an existing file, and
			// otherwise stays null.
			if (be.coverPath!=null && be.coverPath.length()>0 && new File(be.coverPath).exists())
				item.cover = BitmapFactory.decodeFile(be.coverPath);
			
			recentBooks.add(item);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	///////////////////// Implementation of BookListListener//////////////////////////
	@Override
	public final void onItemChecked(int id, boolean checked) {
		// Checkbox changes have no effect on this screen.
		return;
	}

	@Override
	public final void launchIntent(Intent intent) {
		startActivity(intent);
	}

	@Override
	public final void onBookDeleted(boolean deleteFile, BookItem item) {
		deleteBook(deleteFile, item, bookStore, this);
		loadRecentBooks();
	}

	@Override
	public final boolean hasBook(String path) {
		return bookStore.containsBook(path);
	}

	@Override
	public final void onItemClicked(int id) {
		// While the adapter is expanded, a click only collapses it and rebuilds the list, and no
		// book opens.
		if (adapter.isExpanded()) {
			adapter.collapseAll();
			
			loadRecentBooks();
		} else {
			boolean foundbook = true;
			String bookPath = ((BookItem)recentBooks.get(id)).path;
			// A missing file drops the entry from the library and rebuilds the list instead of
			// opening the reader.
			if (!new File(bookPath).exists()) {
				Toast.makeText(this,"电子书不存在，阅读记录已删除",Toast.LENGTH_SHORT).show();
				foundbook = false;
				
				bookStore.removeBook(bookPath, this);
				loadRecentBooks();
			}
			
			if (foundbook) {
				// The entry is looked up again by path and given that path before it is packed
				// into the bkintro extra. Request code 1 is not checked on return.
				BookEntry entry = bookStore.findBook(((BookItem)recentBooks.get(id)).path);
				entry.filePath = ((BookItem)recentBooks.get(id)).path;
				
				Intent intent = new Intent(this,LocalBookReader.class);
				intent.putExtra("bkintro", entry.toBundle());
				intent.putExtra("bacType", 3);    //跳转类型：本地阅读跳转
				startActivityForResult(intent, 1);
			}
		}
	}

	@Override
	public final void onItemLongClicked(int id) {
		BookItem item = ((BookItem)recentBooks.get(id));
		new DeleteDialog(this, "是否删除:\n《" + item.title + "》？", item, this).show();
	}
	/////////////////////////////////////////////////////////////////////////////////
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Runs for every request and result code, writing the returned bkintro bundle back into
		// the library before the list is rebuilt.
		BookEntry entry = new BookEntry(data.getBundleExtra("bkintro"));
        bookStore.replaceBook(entry, getApplicationContext());
        loadRecentBooks();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The library must exist before loadRecentBooks first runs, and onResume calls it after
		// this method.
		bookStore = new BookLibrary(getApplicationContext());
		sharer = new BookSharer(this);
		
		RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.MainLayout);
		LayoutInflater inflater = LayoutInflater.from(this);
		// recent_list is inflated and added into MainLayout at full width and height.
		RelativeLayout relativeLayout = (RelativeLayout)inflater.inflate(R.layout.recent_list, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		mainLayout.addView(relativeLayout, layoutParams);
		
		readerButton = (ImageButton)findViewById(R.id.ReaderButton);
		// The reader button gets a different background resource from the other three buttons.
		readerButton.setBackgroundResource(R.drawable.title_reader_button1);
        readerButton.setOnClickListener(new ReaderClickListener(this));
        
		commentButton = (ImageButton)findViewById(R.id.CommentButton);
		commentButton.setBackgroundResource(R.drawable.title_comment_button2);
        commentButton.setOnClickListener(new CommentClickListener(this));
        
		bookShopButton = (ImageButton)findViewById(R.id.BookShopButton);
		bookShopButton.setBackgroundResource(R.drawable.title_bookshop_button2);
        bookShopButton.setOnClickListener(new BookShopClickListener(this));
        
        blogButton = (ImageButton)findViewById(R.id.BlogButton);
        blogButton.setBackgroundResource(R.drawable.title_blog_button2);
        blogButton.setOnClickListener(new BlogClickListener(this));
        
        // The adapter receives recentBooks itself, which is why loadRecentBooks clears and refills
        // that list rather than replacing it.
        adapter = new DetailListAdapter(this, recentBooks, this, sharer);
		((ListView)findViewById(R.id.lib_rct_list)).setAdapter(adapter);
		findViewById(R.id.lib_rct_handler_bt).setOnClickListener(new DetailClickListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back is consumed and shows a RemindDialog instead of finishing the activity, and other
		// keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			RemindDialog remindDialog = new RemindDialog(this, "");
			remindDialog.show();
		}
		else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Each resume replaces the BookLibrary from onCreate with a new instance and rebuilds the
		// list from it.
		bookStore = new BookLibrary(getApplicationContext());
		loadRecentBooks();
	}
}
