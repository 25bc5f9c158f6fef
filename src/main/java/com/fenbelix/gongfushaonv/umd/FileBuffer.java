/*
 * Wraps one path. getLength and openDataStream open the file afresh on each call, while readBytes
 * keeps a RandomAccessFile open between calls until close. readBytes and close are synchronized
 * because they share that handle.
 */
package com.fenbelix.gongfushaonv.umd;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;

// Random and sequential reads of a book file.
final class FileBuffer
{
  private final String path;
  private RandomAccessFile file;

  FileBuffer(String path)
  {
    this.path = path;
  }

  final long getLength()
  {
    // Asks the file system on each call; a missing file gives 0 rather than an error.
    return new File(path).length();
  }

  // A stream from the start of the file (unbuffered, so skip() skips fully); null on failure.
  final DataInputStream openDataStream()
  {
    try
    {
      return new DataInputStream(new FileInputStream(path));
    }
    catch (Exception err)
    {
      return null;
    }
  }

  // min(len, length - off) bytes from off; null when off is at or past the end, len <= 0 or on an IO error.
  final synchronized byte[] readBytes(int off, int len)
  {
    try
    {
      if (file == null)
        file = new RandomAccessFile(path, "r");
      long length = file.length();
      // An empty file has length 0, so every off fails this test.
      if ((off < 0) || (off >= length) || (len <= 0))
        return null;
      // Summed as a long so that a large off + len can't wrap around int. For example, length 100,
      // off 90 and len 20 reads 10 bytes.
      if (off + (long) len > length)
        len = (int) (length - off);
      byte[] buffer = new byte[len];
      file.seek(off);
      file.readFully(buffer);
      return buffer;
    }
    catch (Exception err)
    {
      return null;
    }
  }

  final synchronized void close()
  {
    try
    {
      if (file != null)
        file.close();
    }
    catch (Exception err)
    {}
    // Cleared even if close throws, so the next readBytes reopens the file.
    file = null;
  }
}
