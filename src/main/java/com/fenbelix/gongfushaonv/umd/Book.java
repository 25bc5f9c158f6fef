/*
 * Common interface through which the reader opens a book file and pulls its text, catalogue, cover
 * and metadata, whatever the format.
 */
package com.fenbelix.gongfushaonv.umd;

import android.graphics.Bitmap;

import com.fenbelix.gongfushaonv.book.BookMark;

// A book file opened for reading. Positions are the book's units: bytes for TXT, chars for UMD and BRM.
public interface Book
{
  /**
   * UmdBook either returns true or throws; it never returns false.
   */
  boolean open(OpenParams params);

  // Total length of the text in units.
  int getPageCount();

  // Units taken by chars[from..to).
  int countChars(char[] chars, int from, int to);

  // The text from position pos, about n units of it; Chapter.start is the position of chars[0].
  Chapter readChars(int pos, int n);

  /**
   * May be null when the book stores no catalogue, as in UmdBook.
   */
  BookMark[] getChapters();

  /**
   * null when there is no cover, as in UmdBook.
   */
  Bitmap getCover();

  void close();

  String getDescription();

  String getTitle();

  String getAuthor();

  // 0 for a text book.
  int getChapterFlag();
}
