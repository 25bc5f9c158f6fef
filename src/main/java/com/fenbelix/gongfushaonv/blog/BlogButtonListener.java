/*
 * Click listener tied to a MySpaceActivity; its onClick body is empty, so clicks do nothing.
 */
package com.fenbelix.gongfushaonv.blog;

import android.view.View;

final class BlogButtonListener implements View.OnClickListener {
	final MySpaceActivity activity;

	BlogButtonListener(MySpaceActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {

	}
}
