/*
 * Static helpers that build ints and chars from byte arrays, low byte first. Each byte is masked
 * with 0xFF so Java's signed bytes don't spread sign bits into the result.
 */
package com.fenbelix.gongfushaonv.umd;

// Little-endian conversions used by the UMD parser.
final class ByteUtil
{
  // The first 4 bytes as a little-endian int; 0 for null.
  static int bytesToInt(byte[] bytes)
  {
    if (bytes == null)
      return 0;
    int value = 0;
    // Walks from the highest byte down, shifting each earlier result left. For example {0x01,
    // 0x02} gives 0x0201 = 513; fewer than 4 bytes fill only the low bytes.
    for (int i = Math.min(4, bytes.length) - 1; i >= 0; i--)
      value = (value << 8) | (bytes[i] & 0xFF);
    return value;
  }

  // Every 4 bytes as a little-endian int.
  static int[] toIntArray(byte[] bytes)
  {
    if (bytes == null)
      return null;
    // Bytes past the last multiple of 4 are dropped: 10 bytes give 2 ints.
    int[] values = new int[bytes.length / 4];
    for (int i = 0; i < values.length; i++)
    {
      int j = i * 4;
      values[i] = (bytes[j] & 0xFF) | ((bytes[j + 1] & 0xFF) << 8) | ((bytes[j + 2] & 0xFF) << 16) | ((bytes[j + 3] & 0xFF) << 24);
    }
    return values;
  }

  // UTF-16LE bytes as chars; an odd last byte is dropped.
  static char[] bytesToChars(byte[] bytes)
  {
    if (bytes == null)
      return new char[0];
    char[] chars = new char[bytes.length / 2];
    for (int i = 0; i < chars.length; i++)
      chars[i] = (char) ((bytes[2 * i] & 0xFF) | ((bytes[2 * i + 1] & 0xFF) << 8));
    return chars;
  }

  // UTF-16LE bytes as a String.
  static String bytesToString(byte[] bytes)
  {
    return new String(bytesToChars(bytes));
  }
}
