/*
 * Downloads each list item's cov_url into the matching slot of coverBitmaps and posts what 7 to
 * the handler after each download. The loop stops once activity.busy is set. A failed download is
 * logged and the loop moves on to the next item.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.graphics.Bitmap;
import android.os.Message;

import com.fenbelix.gongfushaonv.db.AppUtils;

import java.util.HashMap;

final class CoverLoadThread extends Thread {

	CoverLoadThread(final BookListActivity activity) {
        this.activity = activity;
    }

	@Override
	public final void run() {
		for (int i = 0; i < activity.bookData.items.size() && !activity.busy; ++i) {

			// The list was reset while loading: drop the covers loaded so far
			if (activity.busy) {
				try {
                    activity.coverBitmaps = new Bitmap[activity.bookData.items.size()];
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

			try {
				// If coverBitmaps is shorter than items, this assignment throws and that cover is
				// skipped.
				activity.coverBitmaps[i] = AppUtils.downloadBitmap(activity, (String) ((HashMap) activity
						.bookData.items.get(i)).get("cov_url"));
				
				final Message msg = new Message();
				msg.what = 7;
                activity.handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private final BookListActivity activity;
}
