/*
 * Collapses one row. It reports the row's position to the callback as unchecked, swaps the
 * holder's open buttons back to the collapsed ones and clears expandedPosition. It only touches
 * the holder captured when the row was bound, never the other rows.
 */
package com.fenbelix.gongfushaonv.library;

import android.view.View;

final class LessClickListener implements View.OnClickListener {
   final DetailListAdapter adapter;
   final int position;
   final DetailViewHolder holder;

   LessClickListener(DetailListAdapter adapter, int position, DetailViewHolder holder) {
      this.adapter = adapter;
      this.position = position;
      this.holder = holder;
   }

   @Override
   public final void onClick(View view) {
      this.adapter.callback.onItemChecked(this.position, false);
      this.holder.moreCloseLayout.setVisibility(View.VISIBLE);
      this.holder.moreButton.setVisibility(View.VISIBLE);
      this.holder.moreOpenLayout.setVisibility(View.INVISIBLE);
      this.holder.lessButton.setVisibility(View.INVISIBLE);
      this.adapter.expandedPosition = -1;
   }
}
