/*
 * Opens one row. It reports the row's position to the callback as checked, shows the holder's open
 * buttons and records the row as expandedPosition. It then closes the first other visible row
 * found open, so that only one row stays expanded.
 */
package com.fenbelix.gongfushaonv.library;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenbelix.gongfushaonv.R;

final class MoreClickListener implements View.OnClickListener {
   final DetailListAdapter adapter;
   final int position;
   final DetailViewHolder holder;
   final ViewGroup parent;

   MoreClickListener(DetailListAdapter adapter, int position, DetailViewHolder holder, ViewGroup parent) {
      this.adapter = adapter;
      this.position = position;
      this.holder = holder;
      this.parent = parent;
   }

   @Override
   public final void onClick(View view) {
      this.adapter.callback.onItemChecked(this.position, true);
      this.holder.moreCloseLayout.setVisibility(View.INVISIBLE);
      this.holder.moreButton.setVisibility(View.INVISIBLE);
      this.holder.moreOpenLayout.setVisibility(View.VISIBLE);
      this.holder.lessButton.setVisibility(View.VISIBLE);
      this.adapter.expandedPosition = this.position;
      int childCount = this.parent.getChildCount();
      // The parent must be a ListView. Child indexes count from the first visible row, so index
      // plus getFirstVisiblePosition gives the adapter position. For example, child 2 with first
      // visible position 10 is position 12, which is how the clicked row itself is skipped.
      int firstVisiblePosition = ((ListView)this.parent).getFirstVisiblePosition();

      // collapse the one other row that is still expanded
      for(int index = 0; index < childCount; ++index) {
         if(index + firstVisiblePosition != this.position && this.parent.getChildAt(index).findViewById(R.id.detitem_morebutton_open).getVisibility() == View.VISIBLE) {
            this.parent.getChildAt(index).findViewById(R.id.detitem_morebutton_open).setVisibility(View.INVISIBLE);
            this.parent.getChildAt(index).findViewById(R.id.detitem_lessbutton).setVisibility(View.INVISIBLE);
            this.parent.getChildAt(index).findViewById(R.id.detitem_morebutton_close).setVisibility(View.VISIBLE);
            this.parent.getChildAt(index).findViewById(R.id.detitem_morebutton).setVisibility(View.VISIBLE);
            return;
         }
      }

   }
}
