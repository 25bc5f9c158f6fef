/*
 * Worker that first posts message 1 so WebViewHandler shows the loading dialog, then calls loadUrl
 * on the given web view; any exception is printed and the load dropped.
 */
package com.fenbelix.gongfushaonv.blog;

import android.webkit.WebView;

final class PageLoadThread extends Thread {
		final WebViewActivity activity;
    	final WebView view; final String url;
    	PageLoadThread(WebViewActivity activity,WebView view,String url)
    	{
    		this.activity = activity;
    		this.view=view;this.url=url;
    	}
        public final void run() {
            try
            {
                activity.handler.sendEmptyMessage(1);
            	view.loadUrl(url);
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
        }
    }
