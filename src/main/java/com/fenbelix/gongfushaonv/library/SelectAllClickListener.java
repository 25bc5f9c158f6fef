/*
 * Click handler that passes its LibraryActivity to the static toggleSelectAll on every click,
 * whichever view was clicked.
 */
package com.fenbelix.gongfushaonv.library;

import android.view.View;

final class SelectAllClickListener implements View.OnClickListener {
   final LibraryActivity activity;

   SelectAllClickListener(LibraryActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      LibraryActivity.toggleSelectAll(this.activity);
   }
}
