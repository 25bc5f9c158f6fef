/*
 * Click handler that passes its activity to the static LibraryActivity.importChecked and does
 * nothing else.
 */
package com.fenbelix.gongfushaonv.library;

import android.view.View;

final class ImportClickListener implements View.OnClickListener {
   final LibraryActivity activity;

   ImportClickListener(LibraryActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      LibraryActivity.importChecked(this.activity);
   }
}
