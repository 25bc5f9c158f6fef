/*
 * Whole-book search panel. The search button checks the keyword; startSearch then disables the
 * input, shows a cancelable loading dialog and starts SearchThread, which hands SearchHandler, the
 * keyword and the book id to a BookNoteManager. The package-visible fields and static helpers are
 * state shared with SearchThread, SearchCancelListener and the other search classes. While
 * searching is true, result clicks are ignored; showResultList clears it and re-enables the input.
 * A "next page" footer is added or removed for each page, and a clicked result is sent to the host
 * as a jump command.
 */
package com.fenbelix.gongfushaonv.panel;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.book.BookNoteManager;
import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

/***
 * 全文搜索
 */
public class FullSearchPanel extends PanelBase implements View.OnClickListener , AdapterView.OnItemClickListener {
	
	static final String TAG = FullSearchPanel.class.getSimpleName(); 

	private LinearLayout root ;
	
	private TextView titleView;
	EditText searchInput;
	Button searchButton;
	ListView resultList;

	private View headerView;
	View footerView;
	
	Context context;
	Handler handler;
	SearchResultAdapter resultAdapter;
	BookNoteManager searcher;
	String keyword;
	LoadingDialog progressDialog;
	/**
	 * Starts true, so results cannot be clicked until the first search has ended.
	 */
	boolean searching = true;
	private boolean firstSearch = true;

	public FullSearchPanel(PanelManager host) {
		super(host);
	}
	
	//重新搜索
	private void startSearch(){
		searching = true;
		searchInput.setEnabled(false);
		searchButton.setEnabled(false);
        progressDialog = new LoadingDialog(reader);
        progressDialog.setMessage("搜索中...");
        progressDialog.setCancelable(true);
        progressDialog.show();  
        progressDialog.setOnCancelListener(new SearchCancelListener(this));
        // The first search uses the new adapter from initData, so only later searches clear old
        // results.
        if(!firstSearch)
            resultAdapter.reset();

		firstSearch = false;
        // The search runs off the UI thread; its results come back through handler.
        new SearchThread(this).start();
	}

	// marks the search as finished
	static boolean stopSearching(FullSearchPanel panel){
		panel.searching = false;
		return false;
	}

	static void removeFooter(FullSearchPanel panel){
		// Both footer helpers check the footer count, so the footer is not added twice or removed
		// when it is absent.
		if(panel.footerView != null && panel.resultList.getFooterViewsCount() > 0){
			Logger.debug(TAG,"removeFooter() remove footview");
			panel.resultList.removeFooterView(panel.footerView);
		}
	}

	static void addFooter(FullSearchPanel panel){
		if(panel.footerView != null && panel.resultList.getFooterViewsCount() == 0){
			Logger.debug(TAG,"addFooter() add footview");
			panel.resultList.addFooterView(panel.footerView);
		}
	}

	@Override
	protected final void initData() {
		context = reader;
		searcher = new BookNoteManager(reader,0);
		resultAdapter = new SearchResultAdapter(this);
		handler = new SearchHandler(this);
	}

	@Override
	protected final void log(String txt) {
		Logger.debug(TAG,txt);
	}

	@Override
	protected final void setupLayout() {
		root = (LinearLayout)inflater.inflate(R.layout.fullsearch, this);
		root.setOnTouchListener(new ConsumeTouchListener());
		
		titleView = (TextView)findViewById(R.id.fullsearch_title);
		titleView.setText(getTitle());
        
        headerView = inflater.inflate(R.layout.fullsearch_header, null);
        footerView = inflater.inflate(R.layout.fullsearch_footer, null);
        ////////搜索关键字　////////
        searchInput = (EditText)findViewById(R.id.fullsearch_input);
        searchInput.setText(keyword);
        searchInput.setEnabled(false);
        searchInput.setOnTouchListener(new HintClearListener());
		searchInput.addTextChangedListener(new SearchTextWatcher(this));
		
		((Button)footerView.findViewById(R.id.fullsearch_footer_button)).setOnClickListener(this);

		searchButton = (Button)findViewById(R.id.fullsearch_button);
		searchButton.setText("搜索");
		searchButton.setOnClickListener(this);
		
		resultList = (ListView) findViewById(R.id.fullsearch_list);
		resultList.setDivider(DrawableUtils.createDivider());
		// Adding a header before setAdapter makes the list wrap the adapter so that the footer can
		// be added and removed later; the header itself is removed right away.
		resultList.addHeaderView(headerView);
		resultList.setAdapter(resultAdapter);
		resultList.removeHeaderView(headerView);
		resultList.setOnItemClickListener(this);
	}
	
	protected final void searchFor(String key){
		searchInput.setText(key);
		startSearch();
	}
	
	// the search has ended (hits or none): clicks and a new search are allowed again
	final void showResultList(){
		stopSearching(this);
		searchInput.setEnabled(true);
		resultList.setVisibility(View.VISIBLE);
	}

	// a later page exists: show the "next page" footer
	final void showNextPageFooter(){
		addFooter(this);
	}

	// single or last page: no "next page" footer
	final void hideNextPageFooter(){
		removeFooter(this);
	}

	// drops the filler chars (full-width spaces, tabs, runs of spaces) from a hit snippet
	final String cleanText(String text){
		// Example: "  foo   bar\t" loses the tab, each run of spaces shrinks to one, and trim
		// leaves "foo bar".
		return text.replaceAll("[\u3000\ua1a1\t]", "").replaceAll(" {2,}", " ").trim();
	}

	protected final boolean isSearchFinished(){
		return !searching;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fullsearch_button:
			//开始搜索 
			Logger.debug(TAG,"new search: "+keyword);
			// A keyword under two chars gets a toast and starts no search.
			if(AppUtils.isEmpty(keyword)||keyword.length()<2){//中文字符 两个及以上
				Toast.makeText(reader, "搜索关键词至少为两个字", Toast.LENGTH_SHORT).show();
			}else{
				AppUtils.hideKeyboard(reader, searchInput);
				startSearch();
			}			
			break;
		case R.id.fullsearch_footer_button:
			resultAdapter.nextPage();
			break;
		}
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		Logger.debug(TAG,"item "+position+" is clicked.");
		if(searching)return;
		resultAdapter.notifyDataSetInvalidated();
		// No header stays in the list, so the click position indexes the adapter directly.
		BookMark res = (BookMark)resultAdapter.getItem(position);
		host.sendJumpCommand(res);		
	}
}
