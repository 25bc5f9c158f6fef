/*
 * Loads a whole book into memory in open and serves every later call from one char array. open
 * checks the magic, reads the two length-prefixed strings, then gives the LZMA properties and the
 * declared size to LzmaDecoder, which streams the rest into a buffer that becomes chars. Positions
 * are plain char indices, so countChars is a subtraction and readChars an array copy. close drops
 * the text, which the text-reading methods all rely on.
 */
package com.fenbelix.gongfushaonv.umd;

import android.graphics.Bitmap;

import com.fenbelix.gongfushaonv.book.BookMark;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import lzma.LzmaDecoder;

/**
 * Reads a .brm book. The layout (all numbers little-endian):
 * <pre>
 *   4 bytes   magic "BRM1" (ASCII)
 *   2 bytes   byte length of the title, then the title in UTF-8
 *   2 bytes   byte length of the author, then the author in UTF-8
 *   5 bytes   LZMA properties: (pb * 5 + lp) * 9 + lc, then the dictionary size (4 bytes)
 *   8 bytes   size of the decoded text in bytes; -1 when unknown (the stream then ends with an end marker)
 *   the rest  the LZMA stream; it decodes to the whole book text in UTF-16LE
 * </pre>
 * The last 13 header bytes and the stream are exactly a ".lzma" file as written by
 * `lzma` or `xz --format=lzma`, so a book is the two strings followed by such a file.
 * The text is decoded whole when the book is opened; positions are chars.
 */
public final class UmdBook implements Book
{
  private String path;
  private String title;
  private String author;
  /**
   * The whole decoded book; every position is an index into it. It is null after close.
   */
  private char[] text;

  public UmdBook()
  {
  }

  private static String readString(DataInputStream in) throws IOException
  {
    // Two bytes, low byte first: 0x05 0x00 gives 5, and the most is 65535. A length of 0 is
    // allowed, and for the title getTitle then falls back to the file name.
    int len = in.readUnsignedByte() | (in.readUnsignedByte() << 8);
    byte[] buffer = new byte[len];
    in.readFully(buffer);
    // readFully throws EOFException when the file ends early, which open reports like any other IO
    // error.
    return new String(buffer, "UTF-8");
  }

  @Override
  public final boolean open(OpenParams params)
  {
    this.path = params.path;
    try
    {
      // One stream reads the header and then the LZMA data, so the decoder starts exactly after
      // the 8 size bytes.
      DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(this.path)));
      try
      {
        byte[] magic = new byte[4];
        in.readFully(magic);
        // Compared as ASCII codes; a mismatch stops before anything else is read.
        if ((magic[0] != 'B') || (magic[1] != 'R') || (magic[2] != 'M') || (magic[3] != '1'))
          throw new IOException("文件不识别。");
        this.title = readString(in);
        this.author = readString(in);

        byte[] props = new byte[5];
        in.readFully(props);
        long size = 0;
        // Little-endian 64-bit size; eight 0xFF bytes give -1, the unknown-size case.
        for (int i = 0; i < 8; i++)
          size |= (long) in.readUnsignedByte() << (8 * i);

        LzmaDecoder decoder = new LzmaDecoder();
        // A false return from setProperties is treated as an unrecognised file.
        if (!decoder.setProperties(props))
          throw new IOException("文件不识别。");
        // A known size presizes the buffer; for -1 or 0 the buffer starts at 64 KiB and grows.
        ByteArrayOutputStream out = new ByteArrayOutputStream(size > 0 ? (int) size : 65536);
        if (!decoder.decode(in, out, size))
          throw new IOException("数据解压失败。");
        // Byte pairs become chars, so a stream of 2n bytes gives n positions.
        this.text = ByteUtil.bytesToChars(out.toByteArray());
      }
      finally
      {
        // Closed even when decoding throws.
        in.close();
      }
    }
    catch (IOException err)
    {
      // Failures leave open as an unchecked exception that carries the message, never as a false
      // return. Fields read before the failure stay set.
      throw new RuntimeException(err.getMessage(), err);
    }
    return true;
  }

  @Override
  public final int getPageCount()
  {
    return this.text.length;
  }

  @Override
  public final int countChars(char[] chars, int from, int to)
  {
    // One unit per char, so from 3 to 10 counts 7.
    return to - from;
  }

  @Override
  public final Chapter readChars(int pos, int n)
  {
    // null for a start outside the text; on an empty book every pos is outside.
    if ((pos < 0) || (pos >= this.text.length))
      return null;
    Chapter ret = new Chapter();
    // Clipped at the end: with 100 chars, pos 90 and n 20 give 10 chars.
    ret.chars = new char[Math.min(n, this.text.length - pos)];
    System.arraycopy(this.text, pos, ret.chars, 0, ret.chars.length);
    ret.start = pos;
    return ret;
  }

  // No catalogue is stored; the reader then scans the text for chapter headings.
  @Override
  public final BookMark[] getChapters()
  {
    return null;
  }

  @Override
  public final Bitmap getCover()
  {
    return null;
  }

  @Override
  public final void close()
  {
    // Only the text is dropped. Title, author and path stay, but the text-based methods need open
    // again.
    this.text = null;
  }

  @Override
  public final String getDescription()
  {
    // At most the first 50 chars after a fixed heading; a 30-char book shows all 30.
    return "简介：\n" + new String(this.text, 0, Math.min(50, this.text.length));
  }

  @Override
  public final String getTitle()
  {
    if ((this.title == null) || (this.title.length() <= 0))
    {
      // Takes the file name after the last separator, or the whole path when there is none.
      this.title = this.path.substring(this.path.lastIndexOf(File.separatorChar) + 1);
      // The suffix check ignores case: a file named Sea.BRM gives the title Sea.
      if (this.title.toLowerCase().endsWith(".brm"))
        this.title = this.title.substring(0, this.title.length() - 4);
    }
    return this.title;
  }

  @Override
  public final String getAuthor()
  {
    return this.author;
  }

  @Override
  public final int getChapterFlag()
  {
    return 0;
  }
}
