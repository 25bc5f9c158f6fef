/*
 * When external storage is mounted, this starts a ScanFilesTask rooted at /sdcard. Otherwise it
 * shows a short toast through the application context and scans nothing.
 */
package com.fenbelix.gongfushaonv.library;

import android.os.Environment;
import android.widget.Toast;

final class ScanStorageRunnable implements Runnable {
   final LibraryActivity activity;

   ScanStorageRunnable(LibraryActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
         Toast.makeText(this.activity.getApplication(), "无法扫描：存储卡未找到。", Toast.LENGTH_SHORT).show();
      } else {
         (new ScanFilesTask(this.activity)).execute(new String[]{"/sdcard"});
      }

   }
}
