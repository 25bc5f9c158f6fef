/*
 * Background search: waits 500 ms, then starts the panel's searcher with its handler, keyword and
 * book id; any exception is only printed.
 */
package com.fenbelix.gongfushaonv.panel;

final class SearchThread extends Thread
{
	final FullSearchPanel owner;
	
	SearchThread(FullSearchPanel owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
			try {
				sleep(500);
				owner.searcher.start(owner.handler,owner.keyword,owner.reader.bookId);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}		
}
