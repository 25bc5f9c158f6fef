/*
 * Standalone screen listing the notes of one book, whose path comes from the "bookurl" extra. It
 * loads the notes through a BookNoteManager and shows them through CommentListAdapter. Clicking a
 * note opens the reader at that note when the book is in the local library. Results from the edit
 * screen come back through onActivityResult, which adds the returned note and then rebuilds the
 * note manager to reload the list.
 */
package com.fenbelix.gongfushaonv.panel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.book.BookNoteManager;
import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.library.BookEntry;
import com.fenbelix.gongfushaonv.library.BookLibrary;
import com.fenbelix.gongfushaonv.reader.LocalBookReader;

import java.util.Vector;

public class CommentsActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView commentList;
	private boolean landscape;
	private String bookUrl;
	CommentListAdapter adapter;
	BookNoteManager bookComments;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Cancelled or failed results change nothing here.
		if(resultCode != Activity.RESULT_OK)
		{
			super.onActivityResult(requestCode,resultCode,intent);
			return;
		}

		// Only type 1 adds the serialized note from "biData"; a missing extra gives -1, so nothing
		// is added, but the list is still reloaded below.
		int type = intent.getIntExtra("bacType", -1);
		switch(type)
		{
			case 1:
			{
				BookMark bItem = (BookMark) intent.getSerializableExtra("biData");
				bookComments.addNote(bItem);				
			}
			break;		
		default:
			break;
		}

		//reload view data
		bookComments = new BookNoteManager(this,2);
		bookComments.start(null,null,bookUrl);
		adapter.notifyDataSetChanged();

		super.onActivityResult(requestCode,resultCode,intent);
	}

	/**
	 * Cuts the trimmed text to fit a row: in portrait, text over 14 chars keeps 12 plus "...", so
	 * 20 chars become 15; landscape allows 22 chars and keeps 20.
	 */
	protected final String abbreviate(String abv){
		abv = abv.trim();
		if(landscape) {
			if(abv.length() > 22){
				abv = abv.substring(0,20) + "...";
			}
		} else {
			if(abv.length() > 14){
				abv = abv.substring(0,12) + "...";
			}
		}
		return abv;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window flag and the no-title feature are set before setContentView, which
		// requestWindowFeature requires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Configuration conf = this.getResources().getConfiguration();
		this.landscape  = conf.orientation == Configuration.ORIENTATION_LANDSCAPE;
		
		setContentView(R.layout.comments_standalone);
		
		TextView commentsTitle = (TextView)findViewById(R.id.comments_title);
		bookUrl = this.getIntent().getStringExtra("bookurl");
		bookComments = new BookNoteManager(this,2);
		bookComments.start(null,null,bookUrl);
		
		Vector notes = bookComments.notes;
		Logger.debug("CommentsActivity","ListDatas.size(): "+notes.size());
		// The title is taken from the first note and cut to 13 chars; a book without notes has none.
		String bTitle = notes.size() > 0 ? ((BookMark)notes.get(0)).note : "";
		if(bTitle.length()> 13)
			bTitle = bTitle.substring(0,13);
		commentsTitle.setText(bTitle);
		
		adapter = new CommentListAdapter(this, this);
		commentList = (ListView) findViewById(R.id.comments_list);
		commentList.setDivider(DrawableUtils.createDivider());
		commentList.setAdapter(adapter);
		commentList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// For a book the local library does not contain, the click does nothing. Otherwise the
		// BookEntry carries the note's file, position and chapter (as startOffset), and this
		// screen closes after the reader starts.
		BookMark bItem = (BookMark)bookComments.notes.elementAt(position);
		//only enable jump note which the book is in self
		BookEntry bi = new BookEntry();
		bi.filePath =bItem.bookId;
		bi.position = bItem.position;
		bi.startOffset= bItem.chapter;
		bi.startIndex = 0;		
		BookLibrary bl = new BookLibrary(this);
		if(bl.containsBook(bItem.bookId))//we can jump into reader
		{
				Intent i = new Intent(this,LocalBookReader.class);
				i.putExtra("bacType", 0);
				i.putExtra("bkintro", bi.toBundle());
				startActivity(i);		
				this.finish();
		}		
	}	
}
