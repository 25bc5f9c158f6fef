/*
 * Takes the finished-search message and updates the full-search panel from it.
 */
package com.fenbelix.gongfushaonv.panel;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.Vector;

final class SearchHandler extends Handler {
	
	final FullSearchPanel host;

	SearchHandler(FullSearchPanel inst) {
    	
    	host = inst;
    }

    @Override
	public final void handleMessage(Message msg) {
    	
    	host.log("received message: what="+msg.what);
    	
		switch (msg.what) {
		case 11:
			
			host.log("search completed.");
			
			// Message 11 carries a Vector of results; an empty one only shows a toast and leaves
			// the adapter's previous items in place.
			Vector vt = (Vector) msg.obj;
			
			if (vt.isEmpty()) {
				
				Toast.makeText(host.context, "没有搜索到此关键词", Toast.LENGTH_SHORT).show();
			} 
			else {
				
				host.resultAdapter.setItems(vt);
			}
			
			// The list, search button and progress dialog are restored whatever the result, so a
			// search with no hits still unlocks the panel.
			host.showResultList();
			 
			host.searchButton.setEnabled(true);
			
			host.progressDialog.dismiss();
			
			break;
			
		default:
			break;
		}
	}
    
}
