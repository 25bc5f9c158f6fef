package com.fenbelix.gongfushaonv.library;

import android.view.View;

final class LibraryActionListener implements View.OnClickListener {
   final LibraryActivity activity;

   LibraryActionListener(LibraryActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.startRescan();
   }
}
