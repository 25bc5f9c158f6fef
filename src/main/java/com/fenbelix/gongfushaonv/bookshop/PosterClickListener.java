/*
 * Opens BookPosterActivity for the current poster, handing it the downloaded image bytes under img
 * and the poster's topurl. A poster whose bytes are still null ignores the click.
 */
package com.fenbelix.gongfushaonv.bookshop;

import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

//for 事件 点击后打开海报页
final class PosterClickListener implements View.OnClickListener {
	final BookShopActivity activity;
	
	PosterClickListener(BookShopActivity bookShopActivity){
		activity = bookShopActivity;
	}

	@Override
	public void onClick(View view) {
		if(activity.posterImages[activity.currentIndex] != null){
			Bundle bundle = new Bundle();
			bundle.putByteArray("img", activity.posterImages[activity.currentIndex]);
			String url = (String)((HashMap)activity.bookInfo.topList.get(activity.currentIndex)).get("topurl");			
			activity.startActivityWithFlag(url, activity,
					BookPosterActivity.class, bundle, false);
		}
	}

}
