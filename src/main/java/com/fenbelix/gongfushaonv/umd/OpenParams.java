/*
 * Holds the file path that UmdBook.open reads the book from.
 */
package com.fenbelix.gongfushaonv.umd;

// What Book.open is given.
public class OpenParams
{
  public String path;
}
