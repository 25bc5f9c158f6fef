/*
 * Mutable holder the reader fills in as it lays out text. UmdBook.readChars sets only chars and
 * start and leaves the other fields at their defaults.
 */
package com.fenbelix.gongfushaonv.umd;

// One text block of a book, as read by Book.readChars and laid out by the reader.
public class Chapter
{
  public char[] chars;
  public char[] originalChars;
  public int start;
  public int startIndex;
  public int startPos;
  public int endIndex;
  public int endPos;
  public int headIndex;
  public int tailIndex;
  public ReadState[] lines;
  public int backwardLimit;
  public int forwardLimit;
}
