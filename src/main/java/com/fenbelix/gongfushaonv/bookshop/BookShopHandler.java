/*
 * Main-thread handler that applies work done on other threads to BookShopActivity's views. Code 7
 * puts a downloaded cover into the matching recommended-book row, code 8 redraws the poster, and
 * code -9999 opens the personal space page.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.blog.MySpaceActivity;
import com.fenbelix.gongfushaonv.db.Logger;

/*
for 消息 1、更新推荐书籍列表图片
		2、更新顶部海报图片
		3、打开个人空间
*/
final class BookShopHandler extends Handler{
	final BookShopActivity activity;
	
	BookShopHandler(BookShopActivity bookShopActivity){
		activity = bookShopActivity;
	}
	
	@Override
	public void handleMessage(Message message){
		if(!Thread.currentThread().isInterrupted()){
			switch(message.what){
			case 7:
				// The index is both the child position in recommendList and the slot in items,
				// which the cover loader fills in row order.
				int i = message.getData().getInt("index");
				
				ImageView cover = (ImageView)((RelativeLayout)activity.recommendList.getChildAt(i)).findViewById(R.id.book_img);
				cover.setImageBitmap((Bitmap)activity.items.get(i));
				break;
			case 8:
				i = message.getData().getInt("index");
				
				// The image is drawn only if the index sent is still the current poster. A message
				// for a poster the user has moved past is just logged.
				if(activity.currentIndex == i){
					if(activity.posterImages[activity.currentIndex] != null){
						byte[] bt = activity.posterImages[activity.currentIndex];
						activity.posterImage.setImageBitmap(BitmapFactory.decodeByteArray(bt, 0, bt.length));
					}else {
						activity.posterImage.setImageResource(R.drawable.poster_default); //may be未下载图
					}
				}
				Logger.d("<<<BookShopActivity>>>", "posterIndex=" + activity.currentIndex + "   i="+ i);
				break;
			case -9999:
				activity.startUrlActivity(activity, MySpaceActivity.class, "http://books.example/mobile/space/");
				break;
			}
		}
		super.handleMessage(message);
	}
}
