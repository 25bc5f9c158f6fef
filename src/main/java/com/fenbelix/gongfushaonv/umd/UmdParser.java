/*
 * Reads a book file that starts with a 4-byte magic number, followed by '#' tag records (metadata,
 * or references to data blocks) and '$' data blocks, and serves its text by character offset. open
 * scans the stream once. It builds info, title, author and mode, maps section tags to block ids in
 * tagTable, and records each block's file position in chunks. It then calls parseText to lay out
 * character positions. In mode 0, readChars serves ranges through a two-slot cache that seekBlock
 * fills by inflating blocks. In modes 1 and 2, one block holds the whole generated text.
 * getChapters, getCover and parseText re-read blocks by file offset through FileBuffer, so close
 * must come last.
 */
package com.fenbelix.gongfushaonv.umd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenbelix.gongfushaonv.book.BookMark;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.Vector;
import java.util.zip.Inflater;

/**
 * Keeps one open book; every public method other than open relies on state that open and parseText
 * left behind.
 */
public final class UmdParser implements Book
{
  /**
   * Random-access view of the file: used for the first sequential scan and for later reads of
   * block bodies by absolute offset.
   */
  private FileBuffer file;
  private OpenParams source;

  private String   title;
  /**
   * Description text: starts as a single space and grows a line at a time as metadata tags are
   * read.
   */
  String   info;
  private String   author;
  /**
   * 0 means text lives in compressed blocks; 1 or 2 is set by a TAG_MODE_1 or TAG_MODE_2 record
   * whose first body byte is nonzero, and a later record overrides an earlier one.
   */
  private byte     mode;
  /**
   * Total character count: the TAG_TEXT_SIZE byte count halved in mode 0, or the generated text
   * length in modes 1 and 2.
   */
  private int      textLength;
  /**
   * Raw content-index bytes, kept only until parseText consumes them and sets this back to null.
   */
  private byte[]   textBlock;
  /**
   * Chapter start positions: read from the file as ints, then turned into character positions by
   * parseText in a mode-specific way.
   */
  private int[]    offsets;
  private String[] titles;
  /**
   * Six rows of {section tag, block id}; column 0 is fixed in open, column 1 is filled when the
   * tag record is read and stays 0 when absent.
   */
  private int[][]  tagTable;
  private int[][]  lineTable;
  /**
   * Every data block that has a body, in file order; offset is the file position of its '$' byte.
   */
  private BlockEntry[] chunks;
  /**
   * Two-slot block cache: slot 0 is the block readChars copies from, slot 1 the one held before
   * it.
   */
  private TextBlock[] blocks;
  /**
   * Built on the first getChapters call and returned unchanged afterwards.
   */
  private BookMark[] chapters;

  public UmdParser()
  {
    info = " ";
    author = " ";
    mode = 0;
	// Both slots start filled so readChars and seekBlock can read their fields before any block
	// has been inflated.
	this.blocks = new TextBlock[2];
	blocks[0] = new TextBlock();
	blocks[1] = new TextBlock();
  }
  
  private final int readInt(DataInputStream in)
  {
    // Returns ByteUtil.bytesToInt of the next four stream bytes; readBytes yields null for a count
    // that is not below the file length.
    return ByteUtil.bytesToInt(readBytes(in, 4));
  }

  private final void parseOffsets(byte[] buffer)
  {
    // Replaces the whole array; parseText then halves the values in mode 0 or rewrites them in
    // mode 1.
    offsets = ByteUtil.toIntArray(buffer);
  }

  // Makes the block holding the given character offset current, inflating it from the file if needed.
  private final boolean seekBlock(int offset)
  {
    // A hit in slot 1 skips decompression and falls through to the swap at the end.
    if ((this.blocks[1].index < 0) || (offset < this.blocks[1].startOffset) || (offset >= this.blocks[1].endOffset))
    {
      int index = -1;
      // Finds the chunk whose span [start, start + BLOCK_SIZE) covers offset; with starts 0, 16384
      // and 32768, offset 40000 selects the chunk starting at 32768. A negative start is skipped.
      for (int i = this.chunks.length - 1; i >= 0; i--)
      {
        if ((this.chunks[i].start >= 0) && (offset >= this.chunks[i].start) && (offset < this.chunks[i].start + BLOCK_SIZE))
        {
          index = i;
          break;
        }
      }
      if (index >= 0)
      {
        // The body follows the 9-byte '$' header, so both position and length are adjusted by
        // BLOCK_HEADER_SIZE.
        byte[] compressed = this.file.readBytes(this.chunks[index].offset + BLOCK_HEADER_SIZE, this.chunks[index].length - BLOCK_HEADER_SIZE);
        if (compressed == null)
          return false;
		// Moves the current block into slot 1 and then fills a fresh block in slot 0.
		this.blocks[1] = this.blocks[0];
        this.blocks[0] = null;
        this.blocks[0] = new TextBlock();
        this.blocks[0].index = index;
        this.blocks[0].startOffset = this.chunks[index].start;
        try
        {
          Inflater inflater = new Inflater();
          inflater.setInput(compressed);
          ByteArrayOutputStream array = new ByteArrayOutputStream(32768);
          byte[] buffer = new byte[1024];
          // Stops once about 2 * BLOCK_SIZE bytes have been produced, which is the 16384-character
          // span that parseText assigns to each block.
          while (!inflater.finished() && array.size() < BLOCK_SIZE * 2)
          {
            int count = inflater.inflate(buffer);
            // Zero output while the inflater wants more input or a dictionary means it cannot
            // progress, so the loop stops instead of spinning.
            if ((count == 0) && (inflater.needsInput() || inflater.needsDictionary()))
              break;
            array.write(buffer, 0, count);
          }
          inflater.end();
          buffer = array.toByteArray();
          array.close();
          this.blocks[0].chars = ByteUtil.bytesToChars(buffer);
        }
        catch (Exception err)
        {
          return false;
        }
		System.gc();
        // endOffset comes from the actual inflated length, so the final, shorter block ends where
        // its characters end.
        this.blocks[0].endOffset = (this.blocks[0].startOffset + this.blocks[0].chars.length);
      }
      else
      {
        return false;
      }
      return true;
    }
	// The wanted block was in slot 1, so the slots trade places and no data is read.
	TextBlock exchange = this.blocks[0];
	this.blocks[0] = this.blocks[1];
	this.blocks[1] = exchange;
    return true;
  }
  
  private byte[] readBytes(DataInputStream in, int count)
  {
    // Returns null for a count of zero or less, or for one that is not below the file length.
    if ((count <= 0) || (count >= this.file.getLength()))
      return null;
    byte[] buffer = new byte[count];
    int offset = 0;
    int read = -1;
    while (count > 0)
    {
      try
      {
        read = in.read(buffer, offset, count);
      }
      catch (Exception err)
      {}
      // At end of stream the buffer is returned with its unread tail left as zero bytes.
      if (read == -1)
        return buffer;
      offset += read;
      count -= read;
    }
    return buffer;
  }

  private final int findSectionId(int tag)
  {
    // Looks up the section tag whose recorded block id equals the given id; returns -1 when no row
    // matches.
    int id = -1;
    for (int i = 0; i < this.tagTable.length; i++)
    {
      if (this.tagTable[i][1] == tag)
      {
        id = this.tagTable[i][0];
        break;
      }
    }
    return id;
  }

  // Titles are stored as a length byte followed by little-endian UTF-16 characters.
  private final void parseTitles(byte[] buffer)
  {
    if ((buffer == null) || (buffer.length < 2)) 
      this.titles = null;
    else
    {
      Vector vector = new Vector();
      for (int offset = 0; offset < buffer.length;)
      {
        // The length byte counts bytes, so a value of 6 yields 3 characters, and the next record
        // starts 7 bytes later. A truncated final record is cut to the bytes that remain.
        int len = buffer[offset] & 0xFF;
        char[] temp = new char[Math.min(len, buffer.length - offset - 1) / 2];
        int i = offset + 1;
        for (int j = 0; j < temp.length; j++)
        {
          // Little-endian: the high byte comes second.
          temp[j] = (char) ((buffer[(i+1)] & 0xFF) << 8);
          temp[j] += (char) (buffer[i] & 0xFF);
          i += 2;
        }
        vector.addElement(new String(temp));
        offset += len + 1;
      }
      this.titles = new String[vector.size()];
      for (int i = vector.size() - 1;i >= 0;i--)
        this.titles[i] = ((String)vector.elementAt(i));
    }
  }

  /**
   * Returns the position in chunks of the block with this id, or -1 when there is none.
   */
  private final int findChunkIndex(int tag)
  {
    int id = -1;
    for (int i = 0; i < this.chunks.length; i++)
    {
      if (this.chunks[i].index == tag)
      {
        id = i;
        break;
      }
    }
    return id;
  }

  private final void parseText() throws Exception
  {
    if (this.textBlock == null)
    {
      // The content index is read here only if the scan did not capture it.
      int id = findChunkIndex(this.tagTable[0][1]);
      if (id >= 0)
        this.textBlock = this.file.readBytes(this.chunks[id].offset + BLOCK_HEADER_SIZE, this.chunks[id].length - BLOCK_HEADER_SIZE);
      else
        this.textBlock = null;

      if (this.textBlock == null)
        throw new Exception("获取文本块信息失败。");
    }
    // The content index as ints: block ids in mode 0, or one value per entry in modes 1 and 2.
    int[] map = ByteUtil.toIntArray(this.textBlock);

    StringBuilder sb = new StringBuilder();
    switch (mode)
    {
    case 0:
    {
      int offset = 0;
      // Listed ids get consecutive starts in list order; ids not found in chunks do not advance
      // the counter. For example, map [7, 9] gives block 7 start 0 and block 9 start 16384.
      for (int i = 0; i < map.length; i++)
      {
        for (int j = 0;j < this.chunks.length;j++)
        {
          if (map[i] == this.chunks[j].index)
          {
            this.chunks[j].dataLength = BLOCK_SIZE;
            this.chunks[j].start = offset;
            offset += BLOCK_SIZE;
            break;
          }
        }
      }
      if (this.offsets == null)
        loadOffsets();

      // Halving turns stored byte offsets into character offsets; for example, 2000 becomes 1000.
      for (int i = (this.offsets == null) ? -1 : this.offsets.length - 1; i >= 0; i--)
        this.offsets[i] = this.offsets[i] / 2;
    }
    break;
    case 1:
    {
      this.blocks[0] = null;
      this.blocks[0] = new TextBlock();
      this.blocks[0].index = this.tagTable[0][1];
      this.blocks[0].startOffset = 0;

      this.lineTable = new int[map.length][2];

      if (this.offsets == null)
        loadOffsets();

      sb = new StringBuilder();
      int offset = 0;
      // Each entry becomes four spaces plus either two spaces or, after every fourth entry, "\tp",
      // so entry i starts at 6 * i. Chapter offsets hold entry indexes and become character
      // positions; the cursor only advances on an exact match, so they must be ascending. For
      // example, [0, 4] becomes [0, 24].
      for (int i = 0;i < map.length; i++)
      {
        if (this.offsets != null)
        {
          if ((offset < this.offsets.length) && (i == this.offsets[offset]))
          {
            this.offsets[offset] = sb.length();
            offset++;
          }
        }
        sb.append("    ");
        this.lineTable[i][0] = map[i];
        this.lineTable[i][1] = sb.length();

        if (i % 4 == 3)
            sb.append("\tp");
        else
          sb.append("  ");
      }
      this.blocks[0].endOffset = sb.length();
      this.blocks[0].chars = sb.toString().toCharArray();
      this.textLength = this.blocks[0].chars.length;
    }
    break;
    case 2:
    {
      this.blocks[0] = null;
      this.blocks[0] = new TextBlock();
      this.blocks[0].index = this.tagTable[0][1];
      this.blocks[0].startOffset = 0;

      this.lineTable = new int[map.length][2];

      if (this.titles == null)
        loadTitles();

      if (this.titles != null)
        this.offsets = new int[this.titles.length];

      sb = new StringBuilder();
      // The title for entry i, when there is one, goes just before that entry, and offsets[i]
      // records where that title starts.
      for (int i = 0; i < map.length; i++)
      {
        if (this.titles != null)
        {
          if (i < this.titles.length)
          {
            this.offsets[i] = sb.length();
            sb.append(this.titles[i]);
          }
        }
        sb.append("    ");
        this.lineTable[i][0] = map[i];
        this.lineTable[i][1] = sb.length();
        sb.append("\tp");
      }
      this.blocks[0].endOffset = sb.length();
      this.blocks[0].chars = sb.toString().toCharArray();
      this.textLength = this.blocks[0].chars.length;
    }
    }
    // Releases the raw index bytes once the layout is built.
    this.textBlock = null;
  }

  private final void loadOffsets()
  {
    // Row 2 holds the chapter-offsets block id; if the block is not found, offsets stays as it
    // was.
    int id = findChunkIndex(this.tagTable[2][1]);
    if (id >= 0)
      parseOffsets(this.file.readBytes(this.chunks[id].offset + BLOCK_HEADER_SIZE, this.chunks[id].length - BLOCK_HEADER_SIZE));
  }

  private final void loadTitles()
  {
    // Row 3 holds the chapter-titles block id.
    int id = findChunkIndex(this.tagTable[3][1]);
    if (id >= 0)
      parseTitles(this.file.readBytes(this.chunks[id].offset + BLOCK_HEADER_SIZE, this.chunks[id].length - BLOCK_HEADER_SIZE));
  }

  @Override
  public final int getPageCount() {
    // The page count is the character count.
    return this.textLength; }

  @Override
  public final int countChars(char[] text, int start, int end)
  {
    // Every character counts as one, so the result depends only on the bounds.
    return end - start;
  }

  @Override
  public final Chapter readChars(int offset, int length)
  {
	Chapter ret = new Chapter();
    char[] buffer = new char[length];
	ret.chars = buffer;
	ret.start = offset;
    // A range starting past the end comes back as a buffer of '\0' characters.
    if (offset >= this.textLength)
      return ret;
    if (offset < this.blocks[0].startOffset)
    {
      if (offset + length > this.blocks[0].startOffset)
      {
        // The range straddles into the current block, so its head is copied first, before
        // seekBlock replaces slot 0. Block start 16384, offset 16000 and length 1000 give upLen
        // 616 and downLen 384.
        int upLen = offset + length - this.blocks[0].startOffset;
        int downLen = length - upLen;
        System.arraycopy(this.blocks[0].chars, 0, buffer, downLen, upLen);
        seekBlock(offset);
        System.arraycopy(this.blocks[0].chars, offset - this.blocks[0].startOffset, buffer, 0, downLen);
        return ret;
      }
      seekBlock(offset);
    }
    else if (offset >= this.blocks[0].endOffset)
    {
      seekBlock(offset);
    }
    if ((this.blocks[0].index >= 0) && (offset >= this.blocks[0].startOffset))
    {
      // The whole range lies inside the current block.
      if (offset + length < this.blocks[0].endOffset)
      {
        System.arraycopy(this.blocks[0].chars, offset - this.blocks[0].startOffset, buffer, 0, length);
      }
      else
      {
        // The range runs past this block, so the rest is taken from the block that starts at its
        // endOffset.
        int len = this.blocks[0].endOffset - offset;
        System.arraycopy(this.blocks[0].chars, offset - this.blocks[0].startOffset, buffer, 0, len);
        seekBlock(this.blocks[0].endOffset);
        System.arraycopy(this.blocks[0].chars, 0, buffer, len, length - len);
      }
    }
    return ret;
  }

  @Override
  public final boolean open(OpenParams src)
  {
    DataInputStream stream = null;
    try
    {
      // Fixed row order: row 0 is used by parseText, row 1 by getCover, row 2 by loadOffsets and
      // row 3 by loadTitles.
      this.tagTable = new int[6][2];
      this.tagTable[0][0] = TAG_CONTENT;
      this.tagTable[1][0] = TAG_COVER;
      this.tagTable[2][0] = TAG_CHAPTER_OFFSETS;
      this.tagTable[3][0] = TAG_CHAPTER_TITLES;
      this.tagTable[4][0] = TAG_INDEX_C;
      this.tagTable[5][0] = TAG_INDEX_D;
      this.source = src;
      this.file = new FileBuffer(this.source.path);
      stream = this.file.openDataStream();

      if (stream == null)
        throw new Exception("初始化读取数据失败。");
      int size = readInt(stream);
      if (size != MAGIC)
        throw new Exception("文件不识别。");

      Vector blockList = new Vector();

      // Tracks the file position of the next record, starting after the 4 magic bytes.
      int offsetX = 4;
      while (true)
      {
        int prefix = stream.read();
        // '#' starts a tag record, '$' a data block; other bytes are skipped.
        switch (prefix)
        {
        case 35:
        {
		  byte[] temp = readBytes(stream,2);
          // Two-byte little-endian tag number.
          short tag = (short) ((temp[1] & 0xFF) << 8 | (temp[0] & 0xFF));
          byte typeX = stream.readByte();
          int infoLen = stream.readUnsignedByte();
          // Because a short or a signed byte is negative above 32767 or 127, such records are
          // passed over without reading a body.
          if ((tag < 0) || (tag > 65535) || (typeX < 0) || (typeX > 255) || (infoLen < 0) || (infoLen > 255))
          {
            offsetX += TAG_HEADER_EXTRA;
            continue;
          }

          // infoLen counts the whole record, including its 5 header bytes, so an infoLen of 9
          // leaves a 4-byte body.
          byte[] buffer = readBytes(stream, infoLen - TAG_HEADER_EXTRA);
          switch (tag)
          {
          case TAG_TITLE:
            this.title = ByteUtil.bytesToString(buffer);
            break;
          case TAG_AUTHOR:
            this.author = ByteUtil.bytesToString(buffer);
            this.info = (this.info + "\n作者：" + this.author);
            break;
          case TAG_YEAR:
            this.info = (this.info + "\n日期：" + ByteUtil.bytesToString(buffer));
            break;
          case TAG_MONTH:
            this.info = (this.info + "-" + ByteUtil.bytesToString(buffer));
            break;
          case TAG_DAY:
            this.info = (this.info + "-" + ByteUtil.bytesToString(buffer));
            break;
          case TAG_CATEGORY:
            this.info = (this.info + "\n类别：" + ByteUtil.bytesToString(buffer));
            break;
          case TAG_TEXT_SIZE:
            // The stored byte size halved gives characters.
            this.textLength = (ByteUtil.bytesToInt(buffer) / 2);
            break;
          case TAG_MODE_1:
            if (buffer[0] != 0)
              this.mode = 1;
            break;
          case TAG_MODE_2:
            if (buffer[0] != 0)
              this.mode = 2;
            break;
          case TAG_CONTENT:
            this.tagTable[0][1] = ByteUtil.bytesToInt(buffer);
            break;
          // The cover block id sits in body bytes 1 to 4, after a leading byte that is skipped.
          case TAG_COVER:
          {
            byte[] idBytes = new byte[4];
            System.arraycopy(buffer, 1, idBytes, 0, idBytes.length);
            this.tagTable[1][1] = ByteUtil.bytesToInt(idBytes);
          }
          break;
          case TAG_CHAPTER_OFFSETS:
            this.tagTable[2][1] = ByteUtil.bytesToInt(buffer);
            break;
          case TAG_CHAPTER_TITLES:
            this.tagTable[3][1] = ByteUtil.bytesToInt(buffer);
            break;
          case TAG_INDEX_C:
            this.tagTable[4][1] = ByteUtil.bytesToInt(buffer);
            break;
          case TAG_INDEX_D:
            this.tagTable[5][1] = ByteUtil.bytesToInt(buffer);
          }
          offsetX += infoLen;
        }
        break;
        case 36:
          BlockEntry chunk = new BlockEntry();
          chunk.index = readInt(stream);
          chunk.length = readInt(stream);
          chunk.offset = offsetX;
          // A body is captured during the scan only if its tag record came earlier in the file;
          // tag values are all positive, so -1 means unreferenced.
          int id = findSectionId(chunk.index);

          if (chunk.length > BLOCK_HEADER_SIZE)
          {
            if (id > 0)
            {
              byte[] data = readBytes(stream, chunk.length - BLOCK_HEADER_SIZE);
              switch (id)
              {
              case TAG_CONTENT:
                this.textBlock = data;
                break;
              case TAG_CHAPTER_OFFSETS:
                parseOffsets(data);
                break;
              case TAG_CHAPTER_TITLES:
                parseTitles(data);
                break;
              }
            }
            else
            {
              // Unreferenced bodies are skipped, and getCover or the load methods read them later
              // by offset.
              stream.skip(chunk.length - BLOCK_HEADER_SIZE);
            }
          }
          else
          {
            // A block with no body advances the position by its header only and is not added to
            // chunks.
            offsetX += BLOCK_HEADER_SIZE;
            break;
          }
          offsetX += chunk.length;

          blockList.addElement(chunk);
          break;
        case -1:
          try
          {
            stream.close();
          }
          catch (Exception err)
          {}
          // Chunks keep file order, which the mode-0 start assignment and the cover search depend
          // on.
          this.chunks = new BlockEntry[blockList.size()];
          for (int i = blockList.size() - 1; i >= 0; i--)
            this.chunks[i] = ((BlockEntry)blockList.elementAt(i));
          parseText();

          this.info = (this.info + "\n ");

		  // When a cover id is present, appends a fixed marker followed by that id to the
		  // description.
		  if (this.tagTable[1][1] != 0)
	          this.info = this.info + "\tpFF0140" + this.tagTable[1][1];

          // The scan ends here; this path returns false, and failures leave by throwing.
          return false;
        default:
          break;
        }
      }
    }
    catch (Throwable err)
    {
      // A failed open closes the stream and the file it opened.
      try
      {
        if (stream != null)
          stream.close();
      }
      catch (Exception closeErr)
      {}
      if (this.file != null)
        this.file.close();
      // Passes the original throwable up unchanged, even when it is a checked exception.
      throw rethrow(err);
    }
  }

  @Override
  public final BookMark[] getChapters()
  {
	if (this.chapters != null)
		return this.chapters;
    this.chapters = new BookMark[1];
    // Default when chapter data is missing: one entry at 0%, titled "第一章".
    this.chapters[0] = new BookMark("0%", "第一章", this.source.path);
	if ((this.tagTable[2][1] != 0) && (this.tagTable[3][1] != 0))
    {
		if (this.offsets == null)
			loadOffsets();
		if (this.titles == null)
			loadTitles();
		if ((this.offsets == null) || (this.titles == null))
			return this.chapters;
		
		// Uses only as many chapters as both arrays cover.
		int num = titles.length;
		if (num > offsets.length)
			num = offsets.length;
		if (num <= 0)
			return this.chapters;
		this.chapters = new BookMark[num];
		for (int i = this.chapters.length-1;i >= 0;i--)
		{
			this.chapters[i] = new BookMark();
			// Positions each chapter 2048 characters early, and chapter holds the distance to its
			// real start. Offset 5000 gives position 2952 and chapter 2048; offset 1000 gives
			// position 0 and chapter 1000.
			this.chapters[i].position = this.offsets[i] - 2048;
			if (this.chapters[i].position < 0)
			{
				this.chapters[i].chapter = this.offsets[i];
				this.chapters[i].position = 0;
			}
			else
				this.chapters[i].chapter = 2048;
			// Integer percentage: offset 5000 in 20000 characters gives "25%".
			this.chapters[i].percent = (this.offsets[i] * 100 / this.textLength + "%");
			this.chapters[i].text = this.titles[i];
			this.chapters[i].bookId = this.source.path;
		}
    }
    return this.chapters;
  }

  @Override
  public final Bitmap getCover()
  {
    // Without a cover tag, or when the block cannot be found or read, the result is null.
    if (this.tagTable[1][1] != 0)
    {
      int id = -1;
      for (int i = 0; i < this.chunks.length; i++)
      {
        if (this.chunks[i].index == this.tagTable[1][1])
        {
          id = i;
          break;
        }
      }
      byte[] image = null;
      if (id >= 0)
        image = this.file.readBytes(this.chunks[id].offset + BLOCK_HEADER_SIZE, this.chunks[id].length - BLOCK_HEADER_SIZE);
      if (image == null)
        return null;
      return BitmapFactory.decodeByteArray(image, 0, image.length);
    }
    return null;
  }

  @Override
  public final void close()
  {
    if (this.file != null)
    {
      // Clearing the reference makes a second close skip the file.
      this.file.close();
      this.file = null;
    }
    this.chunks = null;
    this.blocks = null;
    this.chapters = null;
    this.titles = null;
    this.offsets = null;
    this.tagTable = null;
    this.lineTable = null;
  }

  @Override
  public final String getDescription()
  {
    return this.info;
  }

  @Override
  public final String getTitle()
  {
    if ((this.title == null) || (this.title.length() <= 0))
    {
      // Falls back to the file name without its directory; "/sd/Book.UMD" becomes "Book", because
      // the extension check ignores case and then drops the last four characters.
      this.title = this.source.path.substring(this.source.path.lastIndexOf(File.separatorChar) + 1);
      if (this.title.toLowerCase().indexOf(".umd") > 0)
        this.title = this.title.substring(0, this.title.length() - 4);
    }
    return this.title;
  }

  @Override
  public final String getAuthor() {
    return this.author; }

  @Override
  public final int getChapterFlag()
  {
    // Returns 0, 1 or 2 as set by the mode tags.
    return this.mode;
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The unchecked cast lets a checked throwable pass undeclared; the RuntimeException return
    // type lets callers write "throw rethrow(err)".
    throw (T) thrown;
  }

  /**
   * Numbers of '#' records; records 129 to 134 name data blocks through tagTable.
   */
  private final short TAG_TITLE           = 2;
  private final short TAG_AUTHOR          = 3;
  private final short TAG_YEAR            = 4;
  private final short TAG_MONTH           = 5;
  private final short TAG_DAY             = 6;
  private final short TAG_CATEGORY        = 7;
  private final short TAG_TEXT_SIZE       = 11;
  private final short TAG_UNUSED_12       = 12;
  private final short TAG_MODE_1          = 14;
  private final short TAG_MODE_2          = 15;
  private final short TAG_CONTENT         = 129;
  private final short TAG_COVER           = 130;
  private final short TAG_CHAPTER_OFFSETS = 131;
  private final short TAG_CHAPTER_TITLES  = 132;
  private final short TAG_INDEX_C         = 133;
  private final short TAG_INDEX_D         = 134;
  /**
   * The first int of the file must equal this value.
   */
  private final int   MAGIC               = -560292983;
  /**
   * A '$' header is the marker byte, a 4-byte id and a 4-byte length.
   */
  private final byte BLOCK_HEADER_SIZE = 9;
  /**
   * A '#' header is the marker byte, a 2-byte tag, a type byte and a length byte.
   */
  private final byte TAG_HEADER_EXTRA  = 5;
  private final byte UNUSED_16         = 16;
  /**
   * Characters per block span in the mode-0 layout.
   */
  private final int BLOCK_SIZE = 16384;
}
