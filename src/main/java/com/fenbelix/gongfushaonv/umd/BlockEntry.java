/*
 * Plain record of one block's index, position and sizes, with no behaviour of its own.
 */
package com.fenbelix.gongfushaonv.umd;

// One '$' data block of a UMD file.
final class BlockEntry
{
  int index;
  // total length, the 9-byte header included
  int length;
  // file offset of the '$'
  int offset;
  // char offset of a text block in the book, -1 for other blocks
  int start = -1;
  int dataLength;
}
