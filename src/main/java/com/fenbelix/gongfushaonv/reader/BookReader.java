/*
 * A base reader activity: subclasses supply paging, the chapter list and metadata through the
 * abstract methods, while this class owns the page view, note managers, panel overlay and key
 * handling. The field bookView.mode steers the flow: showPanel sets it to 3 and hidePanel sets it
 * back to 0, and the key and result handlers branch on it. The reading record built by bookView is
 * written to BookLibrary on pause and destroy. It is also placed in the launching intent under
 * "bkintro" so the caller gets it back. The system screen-off timeout is raised while the activity
 * lives and restored on destroy.
 */
package com.fenbelix.gongfushaonv.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.book.BookNoteManager;
import com.fenbelix.gongfushaonv.umd.Chapter;
import com.fenbelix.gongfushaonv.db.ScreenScale;
import com.fenbelix.gongfushaonv.library.BookEntry;
import com.fenbelix.gongfushaonv.library.BookLibrary;
import com.fenbelix.gongfushaonv.panel.PanelManager;
import com.fenbelix.gongfushaonv.panel.PanelType;

import java.util.Calendar;

public abstract class BookReader extends Activity {

	public ReaderSettings 				settings;
	protected PageView 					bookView;
	public BookType 					bookType = BookType.ERROR;
	public ReaderHandler 				handler;
	public String 						bookId;
	public BookNoteManager 				bookmarkManager;
	public BookNoteManager 				commentManager;
	public BookNoteManager 				catalogManager;
	public BookNoteManager 				searchManager;
	public PanelType 					currentPanel;
	private PanelManager 				panelLayout;
	
	/**
	 * The system screen-off timeout in milliseconds, read in onCreate and written back in
	 * onDestroy; it stays 0 if the read failed.
	 */
	private int screenTimeout = 0;
	/**
	 * Format-specific subclasses implement character counting, stepping between Chapter pages, the
	 * chapter list and book metadata.
	 */
	public abstract int 	countChars							(char[] input, int from, int to);
	public abstract Chapter getPageAt							(int start, int direction) ;
	public abstract Chapter getPrevPage							(Chapter page) ;
	public abstract void 	initReader							();
	public abstract BookMark[] getChapters								();
	public abstract Chapter getNextPage							(Chapter page) ;
	public abstract String 	getBookTitle 						();
	public abstract String 	getAuthor							();
	public abstract int 	getPageCount						();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new ReaderHandler(this);
        ScreenScale.init(this);
        // Four note managers are created with distinct type arguments, and only the bookmark and
        // comment managers are started here, keyed by bookId.
        bookmarkManager = new BookNoteManager(this,4-1);
        commentManager = new BookNoteManager(this,4-2);
        catalogManager = new BookNoteManager(this,4-3);
        searchManager = new BookNoteManager(this,4-4);
        bookmarkManager.start(null, null, bookId);
        commentManager.start(null, null, bookId);
		try {
			// Saves the current timeout, then sets it to 5*60*1000 = 300000 ms, which is five
			// minutes; if writing system settings is refused, the exception is ignored.
			this.screenTimeout = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
			android.provider.Settings.System.putInt(getContentResolver(),
					android.provider.Settings.System.SCREEN_OFF_TIMEOUT,
					5*60*1000);
		} catch (Exception e) {
		}
	}
	@Override
	protected void onPause		(){
		super.onPause();
		// Progress is saved on every pause, because onDestroy is not guaranteed to run; the record
		// also goes into the intent so the stored extra holds the latest position.
		BookEntry result = this.bookView.buildRecord();
		BookLibrary holder = new BookLibrary(this);
		holder.replaceBook(result,this);
		this.getIntent().putExtra("bkintro", result.toBundle());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT ,
					this.screenTimeout);
		} catch (Exception e) {
		}
		CommentAddActivity.moveCurrentTagsToTotal(this);
		if(this.bookView!=null){
			BookEntry result = this.bookView.stopAndGetRecord();
			// bacType comes from the launching intent and is -1 when absent; only the value 3
			// skips the library write, while the record is still put into the intent.
			int bacType = getIntent().getIntExtra("bacType", -1);
            getIntent().putExtra("bkintro", result.toBundle());
            if(bacType!=3){
            	BookLibrary holder = new BookLibrary(this);
            	holder.replaceBook(result,this);
            }
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
           if (resultCode == Activity.RESULT_OK) { 
               // Mode 3 means a panel is showing, so the returned BookMark is added as a comment
               // and the list is redrawn; otherwise it is applied to the current selection in the
               // page view.
               if(bookView.mode == 3){              
                   commentManager.addNote((BookMark) data.getSerializableExtra("biData"));                 
                   ((ListView) findViewById(R.id.content_listview)).invalidateViews();
               }else{
                   bookView.markSelection((BookMark)data.getSerializableExtra("biData"));                 
               }
           }  
           super.onActivityResult(requestCode, resultCode, data);
    }
    
	/**
	 * Hands the latest record back to the caller under "bkintro" with RESULT_OK, then closes.
	 */
	public final void finishWithResult(){
        BookEntry result = this.bookView.buildRecord();
        setResult(Activity.RESULT_OK, getIntent().putExtra("bkintro", result.toBundle()));
        finish();
	}
	/**
	 * Clamps the value to 1..255 and maps it onto the window's 0..1 brightness. For example, 128
	 * gives 128/255 ≈ 0.50, and 0 or less gives 1/255 ≈ 0.004, so the screen never goes fully
	 * dark.
	 */
	public final void 	setBrightness(int value){
        if(value <= 0){
            value = 1;
        }else if(value>=0x000000FF){
            value = 0x000000FF;
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = (float)value/(float)0x000000FF;
        getWindow().setAttributes(params);
	}
	

	final public void showPanel(PanelType types) {
		final PanelManager overlay = this.panelLayout;
		// Asking for the panel type already shown toggles it off.
		if ((this.bookView.mode == 3)
				&& (this.currentPanel == types)) {
			hidePanel();
		} else {
			if (overlay != null) {
			  overlay.removeAllViews();
			} 
			// Each call builds a new PanelManager. The old overlay's children are removed first so
			// bookView, which a view allows only one parent, can be placed in the new one.
			this.panelLayout = new PanelManager(this,this.handler);
			final PanelManager layoutCopy = this.panelLayout;
			layoutCopy.removeAllViews();
			this.setContentView(layoutCopy);
			// Except for FULL panels, the page stays in the overlay but loses focus; hidePanel
			// restores focus.
			if (layoutCopy.getPanelType() != PanelType.FULL) {
				bookView.setFocusable(false);
				layoutCopy.addView(bookView, -2);
			}
			this.currentPanel = types;
			layoutCopy.setPanel(types);
			this.setContentView(layoutCopy);
			bookView.mode = 3;
		}
	}

	/**
	 * Drops the overlay, puts the page view back as the whole content with focus, and sets mode 0
	 * so keys reach it again.
	 */
	final public void hidePanel() {
		if (this.panelLayout != null) {
			this.panelLayout.removeAllViews();
			this.panelLayout = null;
		}
		this.bookView.setFocusable(true);
		this.setContentView(this.bookView);
		bookView.mode = 0;
	}

	
	private static Toast toast = null;

    public static void showToast(String content, Context context) {
        showToast(content, context, Toast.LENGTH_SHORT);
    }

    /**
     * A single static Toast is reused, so a new message replaces the text of the one on screen
     * instead of queuing another.
     */
    public static void showToast(String content, Context context, int duration) {
        if (null != toast) {
            toast.setText(content);
            toast.setDuration(duration);
        } else {
            toast = Toast.makeText(context, content, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
    	// On back, the panel may consume the key in panel mode, and otherwise the panel closes. In
    	// mode 1 the page view handles the key; in any other mode the activity finishes and
    	// returns the reading record.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(bookView.mode==3){   	
    			if (!this.panelLayout.handleBackPress()) {
    				hidePanel();
    			}
    		} else if (this.bookView.mode == 1) {
    			this.bookView.onKeyDown(keyCode, event);
    		} else {
    			finishWithResult();
    		}
        }else if (keyCode == KeyEvent.KEYCODE_MENU ) {
        	// Menu toggles the main panel: the panel may consume the key, otherwise it closes.
        	// When no panel shows, any selection is cancelled before the panel opens.
        	if(bookView.mode==3){   	
        		if(!this.panelLayout.handleMenuPress()){
        			hidePanel();
        		}
        	}else{
                this.bookView.cancelSelection();
                showPanel(PanelType.MAIN);
        	}
        }else{
        	// Other keys go to the page view only while no panel is shown.
        	if (bookView.mode!=3) {
        		bookView.onKeyDown(keyCode, event);
        	}
        }
        // Every key is reported as handled, so the system's default back handling never runs;
        // onKeyUp likewise consumes every release.
        return true;
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }
    public static String currentTimeText()  {
    	Calendar c = Calendar.getInstance();
    	// Prefixing "00" and keeping the last two characters zero-pads the value: minute 5 gives
    	// "005" and then "05", and hour 14 gives "0014" and then "14". Calendar.MONTH is
    	// zero-based, hence the +1. Month and day are not padded, and two spaces separate the date
    	// from the time.
    	String mint = "00"+c.get(Calendar.MINUTE);
    	String hour = "00"+c.get(Calendar.HOUR_OF_DAY);
    	String time = hour.substring(hour.length()-2)+":"+mint.substring(mint.length()-2);
    	return c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+"  "+time;
    }
 }
