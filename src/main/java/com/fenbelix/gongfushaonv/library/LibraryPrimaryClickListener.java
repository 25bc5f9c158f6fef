package com.fenbelix.gongfushaonv.library;

import android.view.View;

final class LibraryPrimaryClickListener implements View.OnClickListener {
   final LibraryActivity activity;

   LibraryPrimaryClickListener(LibraryActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      LibraryActivity.importChecked(this.activity);
   }
}
