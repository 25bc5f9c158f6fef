/*
 * Mutable record of one library book: text fields default to empty, the time and progress to zero,
 * and the cover to null.
 */
package com.fenbelix.gongfushaonv.library;

import android.graphics.Bitmap;

final class BookItem {
   String title = "";
   String author = "";
   String path = "";
   long lastReadTime = 0L;
   int progress = 0;
   Bitmap cover = null;
}
