/*
 * Keeps three laid-out chapters of a book around the reading position (previous, current and next)
 * and swaps them as the view scrolls. layoutPage breaks a chapter's characters into display lines
 * by measured width. applyMarks then flags lines that hold bookmarks, and applyHighlights builds
 * coloured segments for highlights. shiftForward and shiftBackward rotate the slots and move the
 * scroll offset so the screen stays still, while worker threads from startTask fill an emptied
 * slot through run(). The loading flag orders this work: shifts wait until it clears, and a seekTo
 * made while it is set is stored and replayed when run() ends.
 */
package com.fenbelix.gongfushaonv.reader;

import android.graphics.Paint;

import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.umd.Chapter;
import com.fenbelix.gongfushaonv.umd.IntList;
import com.fenbelix.gongfushaonv.umd.ReadState;

import java.util.Vector;

public final class PageLoader
{
  /**
   * prevPage, curPage and nextPage are the chapters the view reads from; the shift methods, seekTo
   * and run() move objects between these slots.
   */
  public Chapter prevPage;
  public Chapter curPage;
  public Chapter nextPage;
  /**
   * Neighbours one step further out: the shifts park the chapter they push out here, and run()
   * modes 2 and 3 load into them, moving the result into prevPage or nextPage when that slot is
   * empty.
   */
  private Chapter pendingPrev;
  private Chapter pendingNext;
  final PageView host;
  /**
   * Set while a chapter is read and laid out; volatile so the spin-waits in the shift methods see
   * a worker thread clear it.
   */
  private volatile boolean loading;
  /**
   * Set from outside this class; the next shift re-applies bookmarks and highlights to the
   * preloaded neighbour it moves in, then clears it.
   */
  public boolean needsMarks;
  private boolean busy;
  /**
   * A seek requested while loading or busy, replayed by run(); -1 means none.
   */
  private float pendingOffset;

  public PageLoader(PageView pageView)
  {
    this.host = pageView;
    this.loading = false;
    this.needsMarks = false;
    this.busy = false;
    this.pendingOffset = -1.0F;
  }

  /**
   * Every call starts a new thread that keeps its own task mode. run() waits on the loading flag,
   * so these loads run one after another.
   */
  private void startTask(final int taskMode)
  {
    new Thread(new Runnable()
    {
      public void run()
      {
        PageLoader.this.run(taskMode);
      }
    }).start();
  }

  /**
   * Flags the first laid-out line at or after each bookmark's position as a bookmark line (type
   * 1). offset and line carry over between marks, so a mark with the same position as the previous
   * one skips the search.
   */
  private void applyMarks(final Chapter chapter){
    final Vector marks = this.host.activity.bookmarkManager.notes;
    if (marks != null)
    {
      // A line whose bookmark was removed loses its flag, as in ReaderToolbar.removeBookmark.
      for (int ln = 0; ln < chapter.lines.length; ln++)
        if ((chapter.lines[ln].bookmark != null) && !marks.contains(chapter.lines[ln].bookmark))
        {
          chapter.lines[ln].type = (chapter.lines[ln].type == 4) ? 3 : 0;
          chapter.lines[ln].bookmark = null;
        }
      long offset = chapter.startPos;
      int line = chapter.startIndex;
      for (int i = 0; i < marks.size(); i++)
      {
        BookMark mark = (BookMark)marks.elementAt(i);

        // Marks whose range lies wholly outside this chapter's positions are skipped.
        if ((mark.endOffset < chapter.startPos) || (mark.position > chapter.endPos)) {
          continue;
        }

        // locate the character index of the mark inside this chapter
        if (mark.position != offset)
        {
          search:
          {
            // The search always walks forward from the chapter start, one character at a time. It
            // adds countChars units until the running offset reaches the mark.
            offset = chapter.startPos;
            final int oldLine = chapter.startIndex;
            if (mark.position > chapter.startPos)
            {

              for (line = chapter.startIndex + 1; line < chapter.endIndex; line++)
              {
                offset += this.host.activity.countChars(chapter.chars, line - 1, line);

                if (offset >= mark.position)
                  break search;
              }
            }
            else if (mark.position < chapter.startPos)
            {

              // The test comes before each step, so a mark at the chapter's first character is
              // found there.
              for (int ln = chapter.startIndex; ln < chapter.endIndex; ln++)
              {
                if (offset >= mark.endOffset)
                {
                  // mark.chapter is added back below, so the target character index becomes ln.
                  line = ln - mark.chapter;
                  offset = mark.position;
                  break search;
                }
                offset += this.host.activity.countChars(chapter.chars, ln, ln + 1);

              }
            }
            // Not found: the target falls back to the chapter's first character.
            line = oldLine;
          }

        }

        // The target character index is mark.chapter + line; past endIndex the mark is not in this
        // text.
        if (mark.chapter + line > chapter.endIndex)
          continue;
        // Only the first line starting at or after the target is flagged, so each mark flags at
        // most one line.
        for (int ln = 0; ln < chapter.lines.length; ln++) {
            if(chapter.lines[ln].start >= mark.chapter + line)
            {
                chapter.lines[ln].bookmark = mark;
                chapter.lines[ln].type = 1;
                break;
            }
        }

      }

    }

  }

  private void applyHighlights(final Chapter chapter)
  {
    final Vector marks = this.host.activity.commentManager.notes;
    // Measuring with the same font size as layoutPage keeps the x positions in line with the drawn
    // text.
    this.host.paint.setTextSize(this.host.settings.fontSize);
    // beginLine and endLine keep their values from one mark to the next and are set only on lines
    // where a highlight starts or ends.
    int beginLine = 0;
    int endLine = 0;
    if (marks != null)
    {
      long offset = chapter.startPos;
      int line = chapter.startIndex;
      for (int i = 0; i < marks.size(); i++)
      {
        BookMark mark = (BookMark)marks.elementAt(i);

        // Unlike bookmarks, a highlight is applied only when its text ends inside this chapter
        // (startOffset holds the end's position).
        if ((mark.startOffset > chapter.startPos) && (mark.startOffset <= chapter.endPos))
        {
          // locate the character index of the highlight inside this chapter
          if (mark.position != offset) {
            search:
            {
              offset = chapter.startPos;
              final int oldLine = chapter.startIndex;
              if (mark.position > chapter.startPos) {
                for (line = chapter.startIndex + 1; line < chapter.endIndex; line++) {
                  offset += this.host.activity.countChars(chapter.chars, line - 1, line);

                  if (offset >= mark.position)
                    break search;
                }
              }
              else if (mark.position < chapter.startPos) {
                for (int ln = chapter.startIndex + 1; ln < chapter.endIndex; ln++) {
                  offset += this.host.activity.countChars(chapter.chars, ln - 1, ln);

                  // The end is found and the start counted back from it by the text length; a
                  // start before the chapter's first character is kept at that character.
                  if (offset >= mark.startOffset)
                  {
                    line = ln - mark.chapter - mark.text.length();
                    offset = mark.position;
                    break search;
                  }
                }
              }
              line = oldLine;
            }

          }

          if (mark.chapter + line > chapter.endIndex)
            continue;
          // end is exclusive: mark.chapter + line of 120 with a 15-character text covers
          // characters 120 to 134, end 135.
          final int start = Math.max(mark.chapter + line, chapter.startIndex);
          final int end = mark.chapter + line + mark.text.length();
          for (int ln = 0; ln < chapter.lines.length; ln++) {
            // Lines ending at or before start are skipped and the walk stops at the first line
            // starting at or after end, so only overlapping lines get segments.
            if (start >= chapter.lines[ln].start + chapter.lines[ln].length)
              continue;
            if (end <= chapter.lines[ln].start)
              break;
            int startChar = start;
            int startX = this.host.pageLayout.pageBounds.left;
            if (start < chapter.lines[ln].start)
            {
              startChar = chapter.lines[ln].start;
              startX = this.host.pageLayout.pageBounds.left;
            }
            else if (start == chapter.lines[ln].start)
            {
              beginLine = ln;
              startX = this.host.pageLayout.pageBounds.left;
            }
            else
            {
              beginLine = ln;
              // A start inside the line is placed by measuring the line's text before it.
              startX = this.host.pageLayout.pageBounds.left + (int)this.host.paint.measureText(chapter.chars, chapter.lines[ln].start, start - chapter.lines[ln].start);
            }

            int endChar = end;
            int endX = 0;
            // The highlight ends on this line; otherwise it is cut at the line end and carries on
            // in the next line.
            if (end <= chapter.lines[ln].start + chapter.lines[ln].length)
            {
              endLine = ln;
              endX = (int)this.host.paint.measureText(chapter.chars, startChar, end - startChar) + startX;
            }
            else
            {
              endChar = chapter.lines[ln].start + chapter.lines[ln].length;
              endX = (int)this.host.paint.measureText(chapter.chars, startChar, endChar - startChar) + startX;
            }
            buildSegmentOps(chapter, startChar, startX, endChar, endX, ln);
            chapter.lines[ln].highlight = mark;
          }

          chapter.lines[beginLine + (endLine - beginLine) / 2].markCenter = true;
        }
        else {
          continue;
        }
      }

    }

  }

  /**
   * Re-lays out only the current chapter and drops every neighbour, so the next shift either way
   * reads its chapter synchronously; no worker is started here.
   */
  public final void reset()
  {
    layoutPage(curPage);
    pendingPrev = null;
    pendingNext = null;
    prevPage = null;
    nextPage = null;
    host.pageLayout.totalHeight = curPage.lines.length * host.pageLayout.lineHeight;
  }

  public final void buildCurrentOps(int beginChar, int beginX, int endChar, int endX, int ln)
  {
    buildSegmentOps(curPage, beginChar, beginX, endChar, endX, ln);
  }

  public final void setCurrentPage(Chapter chapter) {
    this.curPage = null;
    this.pendingPrev = null;
    this.pendingNext = null;
    // prevPage and nextPage are kept; the mode 0 worker reloads each one that doesn't join the new
    // chapter.
    layoutPage(chapter);
    this.curPage = chapter;
    this.host.pageLayout.totalHeight = (this.curPage.lines.length * this.host.pageLayout.lineHeight);
    startTask(0);
  }

  /**
   * Builds up to three rows of five ints (kind, end character, left x, right x, colour): kind 0
   * for plain text before beginChar, kind 2 for the selected span, kind 0 for text after endChar.
   */
  public final void buildSegmentOps(Chapter chapter, int beginChar, int beginX, int endChar, int endX, int ln)
  {
    IntList ops = new IntList();
    if (beginChar > chapter.lines[ln].start)
    {
      ops.add(0);
      ops.add(beginChar);
      ops.add(this.host.pageLayout.pageBounds.left);
      ops.add(beginX);
      ops.add(this.host.settings.fontColor);
    }

    ops.add(2);
    ops.add(endChar);
    ops.add(beginX);
    ops.add(endX);
    ops.add(this.host.settings.selectFontColor);

    if (endChar < chapter.lines[ln].start + chapter.lines[ln].length)
    {
      ops.add(0);
      ops.add(chapter.lines[ln].start + chapter.lines[ln].length);
      ops.add(endX);
      ops.add((int)this.host.paint.measureText(chapter.chars, endChar, chapter.lines[ln].start + chapter.lines[ln].length - endChar) + endX);

      ops.add(this.host.settings.fontColor);
    }

    int[] src = ops.toArray();
    // src holds 5, 10 or 15 ints, and length / 4 gives 1, 2 or 3 rows.
    int[][] newArray =  new int[src.length / 4][5];

    for (int i = 0; i < src.length; i++)
    {
      newArray[(i / 5)][(i % 5)] = src[i];
    }

    // A bookmarked line (type 1 or 4) becomes 4; otherwise 3 when plain text shares the line with
    // the selection, 2 when the selection fills it.
    if ((chapter.lines[ln].type == 1) || (chapter.lines[ln].type == 4))
      chapter.lines[ln].type = 4;
    else if (newArray.length > 1)
      chapter.lines[ln].type = 3;
    else {
      chapter.lines[ln].type = 2;
    }
    chapter.lines[ln].segments = newArray;
  }

  public final boolean seekTo(float percentage)
  {
    if (!this.loading && !this.busy)
    {
      this.busy = true;
      // index uses the same units as startPos and endPos, as a fraction of getPageCount().
      float index = this.host.activity.getPageCount() * percentage;
      if ((index >= this.curPage.startPos) && (index <= this.curPage.endPos))
      {
        // already inside the current page
      }
      else if ((this.prevPage != null) && (index >= this.prevPage.startPos) && (index <= this.prevPage.endPos))
      {
        // The target lies in a loaded neighbour, so the slots rotate without reading; pending
        // slots are dropped as they no longer sit beside the new current chapter.
        this.nextPage = this.curPage;
        this.curPage = this.prevPage;
        this.prevPage = null;
        this.pendingPrev = null;
        this.pendingNext = null;
      }
      else if ((this.nextPage != null) && (index >= this.nextPage.startPos) && (index <= this.nextPage.endPos))
      {
        this.prevPage = this.curPage;
        this.curPage = this.nextPage;
        this.nextPage = null;
        this.pendingPrev = null;
        this.pendingNext = null;
      }
      else
      {
        // Otherwise a chapter is read from 4096 units before the target, clamped to 0 and made
        // even: index 10001 gives 5905, then 5904.
        int newPos = (int)index - 4096;
        if (newPos < 0)
          newPos = 0;
        else if (newPos % 2 != 0)
          newPos--;
        Chapter page = this.host.activity.getPageAt(newPos, 2);
        layoutPage(page);
        this.curPage = page;
        this.pendingPrev = null;
        this.pendingNext = null;
        this.prevPage = null;
        this.nextPage = null;
      }
      this.host.pageLayout.totalHeight = (this.curPage.lines.length * this.host.pageLayout.lineHeight);

      if (percentage >= 100.0F)
        this.host.pageLayout.scrollOffset = this.host.pageLayout.totalHeight;
      else
      {
        // The offset is the target's share of the chapter's span: with getPageCount() 1000, a
        // chapter from 200 to 300 and percentage 0.25, (0.25 - 0.2) / 0.1 puts it at half of
        // totalHeight.
        this.host.pageLayout.scrollOffset = (percentage - (float)this.host.pageContent.curPage.startPos / this.host.activity.getPageCount()) * this.host.pageLayout.totalHeight / (((float)this.host.pageContent.curPage.endPos - this.host.pageContent.curPage.startPos) / this.host.activity.getPageCount());
      }

      // Rounded down, so an offset above the chapter's top (its start skipped a partial paragraph
      // that held the target) also reaches scroll(0) and shifts back.
      int linePos = (int)Math.floor(this.host.pageLayout.scrollOffset / this.host.pageLayout.lineHeight);
      for (int ln = linePos; ln <= this.curPage.lines.length; ln++) {
        if (this.host.pageLayout.scrollOffset >= this.host.pageLayout.lineHeight * ln)
        {
          // scroll(0) takes the backward branch, so it can shift to the previous chapter when
          // under backwardLimit, and it refreshes the scroll bar and progress text.
          this.host.pageLayout.scroll(0.0F);
          break;
        }
      }

      // postInvalidate also works from the worker thread that replays stored seeks.
      if (!this.host.drawing)
        this.host.postInvalidate();
      this.busy = false;
      this.pendingOffset = -1.0F;
      return true;
    }
    // Deferred: run() calls seekTo again with this value once its load ends.
    this.pendingOffset = percentage;
    return false;
  }
  public final void shiftForward()
  {
    try
    {
      // Waits out a worker load so the slots don't change under it; an interrupt just ends the
      // wait.
      while (this.loading)
        Thread.sleep(100L);
    }
    catch (Exception e) {
    }
    if (this.nextPage == null)
    {
      Chapter page = this.host.activity.getNextPage(this.curPage);
      // A missing or nearly empty next chapter (under 10 characters) leaves every slot unchanged.
      if ((page == null) || (page.chars == null) || (page.chars.length < 10))
      {
        return;
      }
      // loading is held during the synchronous layout so workers started meanwhile wait for it.
      this.loading = true;
      this.pendingNext = null;
      this.nextPage = page;
      layoutPage(this.nextPage);
      this.loading = false;
    }
    else if (this.needsMarks)
    {
      applyMarks(this.nextPage);
      applyHighlights(this.nextPage);
      this.needsMarks = false;
    }

    // run() joins chapters at the tailIndex line, so a chapter's last visibleLines lines open the
    // next one and the offset drops by the rest: 50 lines, 10 visible, lineHeight 30 and offset
    // 1300 give 1300 - 40 * 30 = 100.
    this.host.pageLayout.scrollOffset -= (this.curPage.lines.length - this.host.pageLayout.visibleLines) * this.host.pageLayout.lineHeight;
    // The old previous chapter is parked in pendingPrev, so a shift back can reuse it.
    this.pendingPrev = this.prevPage;
    this.prevPage = this.curPage;
    this.curPage = this.nextPage;
    this.host.pageLayout.totalHeight = (this.curPage.lines.length * this.host.pageLayout.lineHeight);

    if (this.pendingNext != null)
    {
      this.nextPage = this.pendingNext;
      this.pendingNext = null;
    }
    else
    {
      this.nextPage = null;
      // With no spare next chapter, a worker fetches one in mode 3.
      startTask(3);
    }
  }

  public final void layoutPage(final Chapter chapter)
  {
    if (chapter == null)
    {
      return;
    }

    // Layout turns control characters and newlines into spaces, so each pass starts from the
    // untouched text and saves a fresh copy of it first.
    if (chapter.originalChars != null)
      chapter.chars = chapter.originalChars;
    chapter.originalChars = new char[chapter.chars.length];
    System.arraycopy(chapter.chars, 0, chapter.originalChars, 0, chapter.originalChars.length);

    if (this.host.pageLayout == null)
      this.host.initLayout();

    final Paint fontPaint = new Paint();
    fontPaint.setTextSize(this.host.settings.fontSize);
    // Characters from U+4E00 to U+9FAF (CJK ideographs) all get this one measured width instead of
    // being measured singly.
    final float charWidth = fontPaint.measureText("\u4e2d");

    final Vector lines = new Vector();
    final float maxWidth = this.host.pageLayout.pageBounds.width();
    float lineWidth = 0.0F;
    int matchLineBase = chapter.startIndex;
    int lineStart = chapter.startIndex;

    for (int i = chapter.startIndex; i <= chapter.endIndex; i++)
    {

      if ((chapter.chars[i] != '\n') || (lineWidth > maxWidth)) {
        if ((chapter.chars[i] >= '\u4e00') && (chapter.chars[i] <= '\u9faf')) {
          lineWidth += charWidth;
        }
        else {
          // Other control characters are drawn as spaces.
          if (chapter.chars[i] < '\037')
          {
            chapter.chars[i] = ' ';
          }
          lineWidth += fontPaint.measureText(chapter.chars, i, 1);
        }
        if (lineWidth <= maxWidth)
          continue;
        final ReadState line = new ReadState();
        line.type = 0;
        line.start = lineStart;
        line.length = i - lineStart;

        lines.add(line);

        lineWidth = 0;
        // the overflowing character starts the next line
        lineStart = i--;
      }
      else {
        // A newline closes the line and counts in it as a space.
        chapter.chars[i] = ' ';
        final ReadState line = new ReadState();
        line.type = 0;
        line.start = lineStart;
        line.length = (i - lineStart + 1);
        if (this.host.settings.noSpaceLine)
        {
          // skip lines that hold only spaces
          for (; lineStart <= i; lineStart++)
          {
            if (chapter.chars[lineStart] != ' ')
            {
              lines.add(line);
              break;
            }
          }
        }
        else
          lines.add(line);
        lineStart = i + 1;
        lineWidth = 0;
      }

    }

    // Text after the last newline becomes a final line through endIndex.
    if (lineWidth > 0.0F)
    {

      final ReadState line = new ReadState();
      line.type = 0;
      line.start = lineStart;
      line.length = (chapter.endIndex - lineStart + 1);
      lines.add(line);
    }

    /* 初始化拆成单行文本的数组 */
    chapter.lines = ((ReadState[])lines.toArray(new ReadState[lines.size()]));

    if (chapter.lines.length > this.host.pageLayout.visibleLines)
    {
      chapter.headIndex = chapter.lines[this.host.pageLayout.visibleLines].start;
      chapter.tailIndex = chapter.lines[(chapter.lines.length - this.host.pageLayout.visibleLines)].start;
    }
    else if (chapter.lines.length > 0)
    {
      chapter.headIndex = chapter.lines[0].start;
      chapter.tailIndex = chapter.lines[(chapter.lines.length - 1)].start;
    }
    // scroll() shifts backward below 3 lines and forward past 3 lines before the point half a
    // screen from the end: 50 lines, 10 visible and lineHeight 30 give 30 * 45 - 90 = 1260.
    chapter.backwardLimit = (this.host.pageLayout.lineHeight * 3);
    chapter.forwardLimit = (this.host.pageLayout.lineHeight * (chapter.lines.length - this.host.pageLayout.visibleLines / 2) - 3 * this.host.pageLayout.lineHeight);

    // Marks come first so buildSegmentOps sees type 1 and makes a bookmarked highlighted line type
    // 4.
    applyMarks(chapter);

    applyHighlights(chapter);
  }

  public final void shiftBackward()
  {
    try {
      while (this.loading)
        Thread.sleep(100L);
    }
    catch (Exception e)
    {
    }
    if (this.prevPage == null)
    {
      // With no previous chapter loaded it is read and laid out here while holding loading.
      this.loading = true;
      this.pendingPrev = null;
      this.prevPage = this.host.activity.getPrevPage(this.curPage);
      layoutPage(this.prevPage);
      this.loading = false;
      // As in shiftForward, a chapter that could not be read leaves the current one in place.
      if (this.prevPage == null)
        return;
    }
    else if (this.needsMarks)
    {
      applyMarks(this.prevPage);
      applyHighlights(this.prevPage);
      this.needsMarks = false;
    }
    // The old next chapter is parked in pendingNext for a later shift forward.
    this.pendingNext = this.nextPage;
    this.nextPage = this.curPage;
    this.curPage = this.prevPage;
    // Adds the new current chapter's part above the shared lines: 50 lines, 10 visible and
    // lineHeight 30 add 1200.
    this.host.pageLayout.scrollOffset += (this.curPage.lines.length - this.host.pageLayout.visibleLines) * this.host.pageLayout.lineHeight;
    this.host.pageLayout.totalHeight = (this.curPage.lines.length * this.host.pageLayout.lineHeight);
    if (this.pendingPrev != null)
    {
      this.prevPage = this.pendingPrev;
      this.pendingPrev = null;
    }
    else
    {
      this.prevPage = null;
      // With no spare previous chapter, a worker fetches one in mode 2.
      startTask(2);
    }
  }

  final void run(final int mode)
  {
    try {
      // One waiting task at a time takes the flag, so two never see it clear together.
      synchronized (this)
      {
        while (this.loading)
          Thread.sleep(100L);
        this.loading = true;
      }
      // After taking the flag the worker waits another half second before reading.
      Thread.sleep(500L);
    } catch (Exception e) {
    }
    switch (mode) {
      case 0:
        long backCharPos;
        long nextCharPos;
        // An empty slot gets 0 and 1, which never match, so it is always loaded; a filled one is
        // kept only when its join position equals the next chapter's startPos.
        if (this.prevPage == null)
        {
          nextCharPos = 0L;
          backCharPos = 1L;
        }
        else
        {
          nextCharPos = this.prevPage.endPos;
          // The join point is the previous chapter's endPos minus the units from its tailIndex
          // line to its end.
          nextCharPos -= this.host.activity.countChars(this.prevPage.chars, this.prevPage.tailIndex, this.prevPage.chars.length);

          backCharPos = this.curPage.startPos;
        }

        if (nextCharPos != backCharPos)
        {
          this.prevPage = this.host.activity.getPrevPage(this.curPage);
          layoutPage(this.prevPage);
        }

        long frontCharPos;
        long nextStartPos;
        if (this.nextPage == null)
        {
          frontCharPos = 0L;
          nextStartPos = 1L;
        }
        else
        {
          frontCharPos = this.curPage.endPos;
          frontCharPos -= this.host.activity.countChars(this.curPage.chars, this.curPage.tailIndex, this.curPage.chars.length);

          nextStartPos = this.nextPage.startPos;
        }

        if (frontCharPos != nextStartPos)
        {
          this.nextPage = this.host.activity.getNextPage(this.curPage);
          layoutPage(this.nextPage);
        }
        break;
      case 1:
        // Mode 1 lays out both neighbours again without reading them.
        layoutPage(this.prevPage);
        layoutPage(this.nextPage);
        break;
      case 2:
        // Modes 2 and 3 read the chapter beside the current one into the pending slot and move it
        // into the neighbour slot when that is empty.
        this.pendingPrev = this.host.activity.getPrevPage(this.curPage);
        layoutPage(this.pendingPrev);
        if (this.prevPage == null)
        {
          this.prevPage = this.pendingPrev;
          this.pendingPrev = null;
        }
        break;
      case 3:
        this.pendingNext = this.host.activity.getNextPage(this.curPage);
        layoutPage(this.pendingNext);
        if (this.nextPage == null)
        {
          this.nextPage = this.pendingNext;
          this.pendingNext = null;
        }
    }

    // Clearing the flag frees waiting shifts and workers; a stored seek is then replayed on this
    // thread.
    this.loading = false;
    if (this.pendingOffset >= 0.0F)
      seekTo(this.pendingOffset);
  }
}
