/*
 * Forwards a row click to the adapter's callback with the position captured when the listener was
 * made, so each row needs its own instance.
 */
package com.fenbelix.gongfushaonv.library;

import android.view.View;

final class DetailItemClickListener implements View.OnClickListener {
   final DetailListAdapter adapter;
   final int position;

   DetailItemClickListener(DetailListAdapter adapter, int position) {
      this.adapter = adapter;
      this.position = position;
   }

   @Override
   public final void onClick(View view) {
      this.adapter.callback.onItemClicked(this.position);
   }
}
