/*
 * Mutable record of one laid-out line, plus a constructor that copies another line field by field.
 */
package com.fenbelix.gongfushaonv.umd;

import com.fenbelix.gongfushaonv.book.BookMark;

// One laid-out line of a Chapter.
public class ReadState
{
  public int type;
  public int start;
  public int length;
  public int[][] segments;
  public BookMark bookmark;
  public BookMark highlight;
  public boolean markCenter;

  public ReadState()
  {
  }

  public ReadState(ReadState other)
  {
    this.type = other.type;
    this.start = other.start;
    this.length = other.length;
    // This is a shallow copy: segments, bookmark and highlight stay shared with other, so changing
    // an inner array shows in both.
    this.segments = other.segments;
    this.bookmark = other.bookmark;
    this.highlight = other.highlight;
    this.markCenter = other.markCenter;
  }
}
