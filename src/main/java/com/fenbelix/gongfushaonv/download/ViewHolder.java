/*
 * Caches one list row's views so DownloadListAdapter.getView looks them up once per inflated row,
 * not on each reuse.
 */
package com.fenbelix.gongfushaonv.download;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class ViewHolder {  
     TextView name;   
     TextView percent;
     ImageView icon;
     ProgressBar progressBar;
    final DownloadListAdapter adapter;

    ViewHolder(DownloadListAdapter downloadListAdapter) {  
         adapter = downloadListAdapter;
    }  
 }
