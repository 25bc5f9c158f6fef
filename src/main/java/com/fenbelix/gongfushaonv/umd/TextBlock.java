/*
 * Plain record with no behaviour. index starts at -1 and the other fields at zero or null.
 */
package com.fenbelix.gongfushaonv.umd;

// A decoded part of a book: chars covers the book positions [startOffset, endOffset).
final class TextBlock
{
  int index = -1;
  int startOffset;
  int endOffset;
  char[] chars;
}
