/*
 * Plain holder for one row's views, package-private with no methods, so whatever fills and reads
 * its fields is in this package.
 */
package com.fenbelix.gongfushaonv.library;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class DetailViewHolder {
   TextView titleView;
   TextView authorView;
   TextView timeView;
   ImageView coverView;
   ImageView coverMaskView;
   TextView coverText;
   ImageView coverShadowView;
   LinearLayout progressView;
   ImageView lessButton;
   RelativeLayout moreOpenLayout;
   RelativeLayout moreCloseLayout;
   ImageView moreButton;
}
