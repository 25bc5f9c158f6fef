/*
 * Array-backed int list that starts with 16 slots, doubles when full, and gives out a copy trimmed
 * to size.
 */
package com.fenbelix.gongfushaonv.umd;

// A growable list of ints.
public final class IntList
{
  private int[] items = new int[16];
  private int size;

  public final void add(int value)
  {
    if (size == items.length)
    {
      // The 17th add grows the array from 16 to 32 slots.
      int[] grown = new int[size * 2];
      System.arraycopy(items, 0, grown, 0, size);
      items = grown;
    }
    items[size++] = value;
  }

  public final int[] toArray()
  {
    int[] result = new int[size];
    System.arraycopy(items, 0, result, 0, size);
    return result;
  }
}
