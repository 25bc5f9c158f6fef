/*
 * Click handler that only calls startRescan on the LibraryActivity it was built with. The view
 * argument is ignored.
 */
package com.fenbelix.gongfushaonv.library;

import android.view.View;

final class RescanClickListener implements View.OnClickListener {
   final LibraryActivity activity;

   RescanClickListener(LibraryActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.startRescan();
   }
}
