/*
 * Holds the page view's scroll offset and line metrics and turns scrolling into chapter changes
 * and progress. scroll() moves the offset, and past the current chapter's forwardLimit or below
 * its backwardLimit it asks pageContent to shift chapters. It then clamps the offset and refreshes
 * the scroll thumb, the progress text and a one-time end-of-book message. getProgress maps the
 * offset to a fraction of the book, and lineAt maps a touch y to a line index.
 */
package com.fenbelix.gongfushaonv.reader;

import android.graphics.Rect;
import android.os.Message;

import com.fenbelix.gongfushaonv.db.ScreenScale;

public final class PageScroller
{
  public float scrollOffset;
  public int totalHeight;
  public int fontAscent;
  public int fontBottom;
  public int visibleLines;
  public int lineHeight;
  public Rect pageBounds;
  public Rect scrollBounds;
  public Rect toolbarBounds;
  public Rect textClipBounds;
  public Rect gestureBounds;
  public Rect marginBounds;
  final PageView host;
  /**
   * Rejects a scroll that starts while another is still running.
   */
  private boolean busy;

  public PageScroller(PageView pageView)
  {
    this.host = pageView;
    this.busy = false;
  }

  public final float getProgress() {
    final float rate = (float)this.host.pageContent.curPage.startPos / this.host.activity.getPageCount();
    float current = rate;
    if (this.host.pageLayout.totalHeight > 0) {
      // With getPageCount() 1000, a chapter from 200 to 300 and offset 600 of totalHeight 1200:
      // 0.2 + 0.1 * 0.5 = 0.25.
      current = rate + ((float)this.host.pageContent.curPage.endPos / this.host.activity.getPageCount() - current) * this.scrollOffset / this.host.pageLayout.totalHeight;
      if (current < 0.0001D)
      {
        current = 0.0F;
      }
    }
    return current;
  }

  public final boolean scroll(float offset)
  {
    if (this.busy)
      return false;
    this.busy = true;
    boolean changed = false;
    this.scrollOffset += offset;

    if (offset > 0.0F)
    {
      if (this.scrollOffset > this.host.pageContent.curPage.forwardLimit)
      {
        changed = true;
        // The last chapter doesn't shift; the offset is only capped at totalHeight, as the first
        // is floored at 0 below.
        if (this.host.pageContent.curPage.endPos < this.host.activity.getPageCount())
          this.host.pageContent.shiftForward();
        if (this.scrollOffset > this.host.pageLayout.totalHeight)
          this.scrollOffset = this.host.pageLayout.totalHeight;
        this.host.scrollAnchor = this.host.pageLayout.scrollOffset;
      }
    }
    else if (this.scrollOffset < this.host.pageContent.curPage.backwardLimit)
    {
      changed = true;
      if (this.host.pageContent.curPage.startPos > 0)
        this.host.pageContent.shiftBackward();
      if (this.scrollOffset < 0.0F)
        this.scrollOffset = 0.0F;
      this.host.scrollAnchor = this.host.pageLayout.scrollOffset;
    }

    final float progress = getProgress();
    if (this.host.scrollBar != null)
    {
      final int thumbHeight = this.host.scrollBar.scrollRect.height();

      // The thumb travels from gap above the scroll strip down to gap below it.
      this.host.scrollBar.scrollRect.top = (this.host.pageLayout.scrollBounds.top + (int)((this.host.pageLayout.scrollBounds.height() - thumbHeight + ScreenScale.gap * 2) * progress) - ScreenScale.gap);
      this.host.scrollBar.scrollRect.bottom = (thumbHeight + this.host.scrollBar.scrollRect.top);
    }
    // Padding with "000" before cutting two digits after the point: progress 0.25 gives "25.0000",
    // then "25.00".
    this.host.progressText = (100.0F * progress + "000");
    this.host.progressText = this.host.progressText.substring(0, this.host.progressText.indexOf('.') + 3);
    if (!this.host.finishPrompted && progress >= 1.0F)
    {
      this.host.finishPrompted = true;//如果已经看到文章最后一页
      Message msg = new Message();
      msg.what = 3;
      this.host.activity.handler.sendMessage(msg);
    }
    this.busy = false;
    return changed;
  }

  public final int lineAt(float offsetY)
  {
    final int line = ((int)offsetY - this.pageBounds.top + (int)this.scrollOffset) / this.lineHeight;
    if (line >= this.host.pageContent.curPage.lines.length)
      return this.host.pageContent.curPage.lines.length - 1;
    return line;
  }
}
