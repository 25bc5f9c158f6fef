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
      BookSharer actions = this.adapter.actions;
      String path = ((BookItem)this.adapter.books.get(this.position)).path;
      int index = this.position;
      String title = ((BookItem)this.adapter.books.get(this.position)).title;
      actions.share(false, path, index, title);
      this.adapter.collapseAll();
   }
}
