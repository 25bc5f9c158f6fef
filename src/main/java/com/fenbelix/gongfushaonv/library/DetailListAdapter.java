/*
 * Binds the shared list of BookItem entries to expandable rows, where each row is either collapsed
 * or open with extra buttons showing. getView fills each row from its BookItem and attaches new
 * listener objects that capture the adapter and the row's position. Those listeners read books,
 * sharer and callback from the adapter and write expandedPosition. Collapsing happens in two
 * steps: collapseAll only raises a flag, and the next getView call applies it to every child
 * attached to the list at that moment.
 */
package com.fenbelix.gongfushaonv.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;

import java.util.ArrayList;

public final class DetailListAdapter extends BaseAdapter {
   /**
    * These fields are package-visible because the row listeners read and write them directly.
    */
   BookListListener callback;
   BookSharer sharer;
   ArrayList books;
   /**
    * Adapter position of the open row, or -1 when none is open. MoreClickListener sets it, and
    * LessClickListener and collapseAll clear it.
    */
   int expandedPosition;
   private LayoutInflater inflater;
   /**
    * Set by collapseAll and cleared by the next getView, so rows that are open on screen stay open
    * until the list binds a row again.
    */
   private boolean collapsePending = false;

   public DetailListAdapter(Context context, ArrayList books, BookListListener callback, BookSharer sharer) {
      this.inflater = LayoutInflater.from(context);
      this.books = books;
      this.callback = callback;
      this.sharer = sharer;
      this.expandedPosition = -1;
      this.collapsePending = false;
   }

   public final boolean isExpanded() {
      return this.expandedPosition != -1;
   }

   public final void collapseAll() {
      this.collapsePending = true;
      this.expandedPosition = -1;
   }

   @Override
   public final int getCount() {
      return this.books.size();
   }

   @Override
   public final Object getItem(int position) {
      return null;
   }

   @Override
   public final long getItemId(int position) {
      return 0L;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      DetailViewHolder holder;
      View itemView;
      // The child views are looked up once and cached in a DetailViewHolder stored as the view's
      // tag. A recycled convertView reuses its holder, so the rest of this method must reset any
      // state that the previous row could have left behind.
      if (convertView == null) {
         itemView = this.inflater.inflate(R.layout.detail_list_item, null);
         holder = new DetailViewHolder();
         holder.titleView = (TextView)itemView.findViewById(R.id.detitem_title);
         holder.authorView = (TextView)itemView.findViewById(R.id.detitem_author);
         holder.timeView = (TextView)itemView.findViewById(R.id.detitem_time);
         holder.coverView = (ImageView)itemView.findViewById(R.id.detitem_cover);
         holder.coverMaskView = (ImageView)itemView.findViewById(R.id.detitem_cover_mask);
         holder.coverShadowView = (ImageView)itemView.findViewById(R.id.detitem_cover_shadow);
         holder.coverText = (TextView)itemView.findViewById(R.id.detitem_covertext);
         holder.progressView = (LinearLayout)itemView.findViewById(R.id.detitem_perc_fore);
         holder.lessButton = (ImageView)itemView.findViewById(R.id.detitem_lessbutton);
         holder.moreOpenLayout = (RelativeLayout)itemView.findViewById(R.id.detitem_morebutton_open);
         holder.moreButton = (ImageView)itemView.findViewById(R.id.detitem_morebutton);
         holder.moreCloseLayout = (RelativeLayout)itemView.findViewById(R.id.detitem_morebutton_close);
         itemView.setTag(holder);
      } else {
         holder = (DetailViewHolder)convertView.getTag();
         itemView = convertView;
      }

      // The flag is cleared first. Then every attached child whose open layout is visible is
      // switched back to the collapsed buttons, with no position skipped.
      if(this.collapsePending) {
         this.collapsePending = false;
         int childCount = parent.getChildCount();

         for(int index = 0; index < childCount; ++index) {
            if(parent.getChildAt(index).findViewById(R.id.detitem_morebutton_open).getVisibility() == View.VISIBLE) {
               parent.getChildAt(index).findViewById(R.id.detitem_morebutton_open).setVisibility(View.INVISIBLE);
               parent.getChildAt(index).findViewById(R.id.detitem_lessbutton).setVisibility(View.INVISIBLE);
               parent.getChildAt(index).findViewById(R.id.detitem_morebutton_close).setVisibility(View.VISIBLE);
               parent.getChildAt(index).findViewById(R.id.detitem_morebutton).setVisibility(View.VISIBLE);
            }
         }
      }

      // The id and all five listeners are set again on every bind because a recycled view would
      // otherwise keep the position of the row it showed before.
      itemView.setClickable(true);
      itemView.setFocusable(true);
      itemView.setId(position);
      itemView.setOnClickListener(new DetailItemClickListener(this, position));
      itemView.findViewById(R.id.detitem_delbutton).setOnClickListener(new DeleteClickListener(this, position));
      itemView.findViewById(R.id.detitem_sharebutton).setOnClickListener(new ShareClickListener(this, position));
      itemView.findViewById(R.id.detitem_morebutton).setOnClickListener(new MoreClickListener(this, position, holder, parent));
      itemView.findViewById(R.id.detitem_lessbutton).setOnClickListener(new LessClickListener(this, position, holder));
      holder.titleView.setText(((BookItem)this.books.get(position)).title);
      holder.authorView.setText(new StringBuilder().append("作者：").append(((BookItem)this.books.get(position)).author).toString());
      // A lastReadTime of zero or less shows no time line, and the text is cleared so a recycled
      // row does not keep an old date.
      if(((BookItem)this.books.get(position)).lastReadTime > 0L) {
         holder.timeView.setText(new StringBuilder().append("最后阅读时间：").append(DateFormat.format("yyyy.MM.dd", ((BookItem)this.books.get(position)).lastReadTime)).toString());
      } else {
         holder.timeView.setText("");
      }

      // Without a cover bitmap, the default cover image is shown with the title drawn over it.
      Bitmap cover = ((BookItem)this.books.get(position)).cover;
      String coverTitle;
      if(cover != null) {
         holder.coverView.setImageBitmap(cover);
         holder.coverText.setVisibility(View.INVISIBLE);
      } else {
         holder.coverView.setImageResource(R.drawable.default_cover);
         holder.coverText.setVisibility(View.VISIBLE);
         coverTitle = ((BookItem)this.books.get(position)).title;
         // wrap the title onto two lines of the default cover
         if(coverTitle.length() > 8) {
            String truncated = ((BookItem)this.books.get(position)).title.substring(0, 8) + "…";
            coverTitle = truncated.substring(0, 5) + "\n" + truncated.substring(5);
         } else if(coverTitle.length() > 4 && coverTitle.length() <= 6) {
            coverTitle = coverTitle.substring(0, 3) + "\n" + coverTitle.substring(3);
         } else if(coverTitle.length() > 6 && coverTitle.length() <= 8) {
            coverTitle = coverTitle.substring(0, 4) + "\n" + coverTitle.substring(4);
         }

         holder.coverText.setText(coverTitle);
         holder.coverText.setGravity(Gravity.CENTER_HORIZONTAL);
      }

      if(((BookItem)this.books.get(position)).path.toLowerCase().endsWith(".txt")) {
         holder.coverMaskView.setImageResource(R.drawable.cover_mask_txt);
      } else if(((BookItem)this.books.get(position)).path.toLowerCase().endsWith(".brm")) {
         holder.coverMaskView.setImageResource(R.drawable.cover_mask_brm);
      } else if(((BookItem)this.books.get(position)).path.toLowerCase().endsWith(".umd")) {
         holder.coverMaskView.setImageResource(R.drawable.cover_mask_umd);
      }

      // scale progress to the bar width, no narrower than 13
      int barWidth = ((BookItem)this.books.get(position)).progress * 165 / 100000;
      // Integer division gives the width, for example 50000 * 165 / 100000 = 82 and 100000 gives
      // 165. Any progress below 7879 yields less than 13 and is raised to 13.
      if(barWidth < 13) {
         barWidth = 13;
      }

      // The cast requires the progress bar to sit in a RelativeLayout, and the width is set in
      // pixels.
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.progressView.getLayoutParams();
      layoutParams.width = barWidth;
      holder.progressView.setLayoutParams(layoutParams);
      // Every bound row ends up collapsed, whatever expandedPosition holds.
      holder.moreCloseLayout.setVisibility(View.VISIBLE);
      holder.moreButton.setVisibility(View.VISIBLE);
      holder.moreOpenLayout.setVisibility(View.INVISIBLE);
      holder.lessButton.setVisibility(View.INVISIBLE);
      return itemView;
   }
}
