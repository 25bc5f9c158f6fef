/*
 * Handles a row's delete button: it passes the book's path, position and title to the adapter's
 * sharer with false as the first argument, then collapses the expanded row.
 */
package com.fenbelix.gongfushaonv.library;

import android.view.View;

final class DeleteClickListener implements View.OnClickListener {
   final DetailListAdapter adapter;
   final int position;

   DeleteClickListener(DetailListAdapter adapter, int position) {
      this.adapter = adapter;
      this.position = position;
   }

   @Override
   public final void onClick(View view) {
      String path = ((BookItem)this.adapter.books.get(this.position)).path;
      String title = ((BookItem)this.adapter.books.get(this.position)).title;
      this.adapter.sharer.share(false, path, this.position, title);
      this.adapter.collapseAll();
   }
}
