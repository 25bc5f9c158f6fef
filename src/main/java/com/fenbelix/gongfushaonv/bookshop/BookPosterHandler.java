/*
 * Puts downloaded poster bitmaps into the rows of BookPosterActivity on the handler's looper
 * thread, one row per message 7.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenbelix.gongfushaonv.R;

//for BookPoster浏览书评图片确定有该评论图片后显示
final class BookPosterHandler extends Handler {
	final BookPosterActivity activity;

	BookPosterHandler(BookPosterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		// If the handler thread is interrupted, the update is skipped, but the message is still
		// passed to super.
		if (!Thread.currentThread().isInterrupted())
			switch (message.what) {
			// Message 7 comes from PosterCoverLoader; the row view and the bitmap in items are
			// both looked up by the same index.
			case 7:
				int index = message.getData().getInt("index");

				// The index must name a child currently in posterList that is a RelativeLayout
				// holding R.id.comment_pic, and items must hold a Bitmap at the same index.
				ImageView pic = (ImageView) ((RelativeLayout) activity.posterList.getChildAt(index)).findViewById(R.id.comment_pic);
				pic.setImageBitmap((Bitmap) activity.items.get(index));
				break;
			}
		super.handleMessage(message);
	}   
	
}
