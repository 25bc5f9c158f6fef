/*
 * Pages search results for the full-search list, 50 rows at a time. setItems and reset replace the
 * data and rewind to page 0, while nextPage only moves forward. Each change shows or hides the
 * panel's next-page footer depending on whether a later page remains. getCount, getItem and
 * getView all map a row to the item at currentPage * 50 + position.
 */
package com.fenbelix.gongfushaonv.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.book.BookMark;

import java.util.Vector;

final class SearchResultAdapter extends BaseAdapter {
	
	final FullSearchPanel host;

	/**
	 * The zero-based page shown now; pageCount holds the index of the last page, not the number of
	 * pages.
	 */
	private int currentPage = 0;
	private int pageCount = 0;
	private LayoutInflater inflater;
	private Vector items;
	
    public SearchResultAdapter(FullSearchPanel panel) {
    	
    	host = panel;
    	this.inflater = LayoutInflater.from(host.context);
    	items = new Vector();
	}

	public final void reset() {
    	host.log("resetData()");
    	
    	currentPage = 0;
    	pageCount = 0;
		items.removeAllElements();
    	host.hideNextPageFooter();
        this.notifyDataSetChanged();
    }
	
	/**
	 * Copies the given vector (the searcher refills its own on the next search) and always
	 * restarts at page 0.
	 */
	public final void setItems(Vector vt) {
    	host.log("updateView()");
    	
        this.items = new Vector(vt);
        
        host.log("initPage()");
        
        this.currentPage = 0;
        
        // pageCount becomes the last page index. For example, 120 items give (119)/50 = 2, so
        // pages 0 to 2, while 50 items or fewer give 0 and a single page.
        int size = this.items.size();
    	
        // 50 results per page
        this.pageCount = size>50 ? (size-1)/50 : 0;
    	
    	host.log("size:" + size);
    	host.log("pages_count:" + this.pageCount);
    	
    	if (this.pageCount > 0) {
    		host.showNextPageFooter();
        	
        } 
    	else {
    		
    		host.hideNextPageFooter();
        	
    	}
        
        this.notifyDataSetChanged();
	}
    
    public final void nextPage() {
    	host.log("nextPage()");
    	
    	host.log("pages_count="+pageCount);
    	host.log("prev page="+currentPage);
    	
    	// On the last page the footer is already hidden, so this branch only shows a toast.
    	if (currentPage<pageCount) {
    		
    		currentPage += 1;
    		
    		if (currentPage<pageCount) {
            	host.showNextPageFooter();
                
            } else {
            	host.hideNextPageFooter();
            }
    		
            this.notifyDataSetChanged();
            
            // Scrolls the list back to the top of the new page.
            host.resultList.setSelection(0);
            
            host.log("current page: " + currentPage);
            
        } else {
        	
        	Toast.makeText(host.context, "已经是最后一页了", Toast.LENGTH_SHORT).show();
        }
    }
    
	@Override
	public final int getCount() {
		
		int count = items.size();
		
		// Full pages report 50 rows. The final page reports the rest, e.g. 120 - 2*50 = 20.
		if (count>50) {
			
			if (currentPage<pageCount) {
				count = 50;
				
			} else {
				count = count - currentPage * 50;
				
			}
		}
		
		return count;
	}
	
	@Override
	public final Object getItem(int position) {
		
		// Maps a row on the current page to its place in the whole vector; for example, row 5 on
		// page 2 is item 105.
		int index = currentPage * 50 + position;
		
		return items.get(index);
	}
	
	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		View view;
		ViewHolder holder;
		
		// get view
		if (convertView == null) {
			
			// New rows get a ViewHolder as their tag, so recycled rows skip the view lookups.
			view = this.inflater.inflate(R.layout.fullsearch_item, null);
			holder = new ViewHolder(this);
			holder.textView = (TextView) view.findViewById(R.id.item_fullsearch_text);
			holder.percentView = (TextView) view.findViewById(R.id.item_fullsearch_percent);
			view.setTag(holder);
			
		} else {
			
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		// set data
		int index = currentPage * 50 + position;
		
		BookMark item = (BookMark) items.get(index);
		
		String text = item.text;
		// Row text is trimmed, stripped of line breaks and passed through the panel's cleanText
		// before it is displayed.
		text = text.trim();
		text = text.replaceAll("[\n\r]", "");
		text = host.cleanText(text);
		
		holder.textView.setText(text);
		holder.percentView.setText(item.percent);
		
		return view;
	}
    
}
