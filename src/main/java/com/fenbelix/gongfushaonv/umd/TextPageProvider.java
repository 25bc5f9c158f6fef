/*
 * Reads a plain text file as a paged book addressed by byte offsets. open detects the text
 * encoding from a byte-order mark or by probing the first bytes, then decodes the first 200 KB
 * chunk. readChars serves a page as a byte range, keeping two decoded windows of about 200 KB each
 * and loading neighbouring chunks from the FileBuffer as the reader moves. Each TextBlock pairs
 * decoded chars with the file byte range they came from, and appendPageChars maps offsets back to
 * chars by adding up per-char byte widths. The constructor and open must set charset and encoding
 * before readChars or countChars run, and close drops the windows and sets length to 0.
 */
package com.fenbelix.gongfushaonv.umd;

import android.graphics.Bitmap;

import com.fenbelix.gongfushaonv.book.BookMark;

import java.io.File;

public final class TextPageProvider implements Book{
	private BlockEntry[] segments;
	private BookMark[] chapters;
	/**
	 * Two decoded chunks; readChars keeps windows[0] before windows[1] in the file and copies
	 * between them as it slides.
	 */
	private TextBlock[] windows;
	/**
	 * File size in bytes, which getPageCount also reports, so a page index is a byte offset.
	 */
	private int length;
	/**
	 * Static, so the charset probe runs only on the first construction and later instances reuse
	 * the result.
	 */
	public static String defaultCharset = null;
	private String charset = "";
	private String bookName;
	private boolean busy;
	/**
	 * loadChunk and close wait in a sleep loop while this is true.
	 */
	private boolean paused;
	private FileBuffer source;
	private OpenParams info;

	/**
	 * charset starts as "", so on the first construction the probe always runs. If no candidate
	 * matches, the loop leaves charset at the last entry.
	 */
	public TextPageProvider() {
		if(defaultCharset==null){
			if (this.charset.length() <= 1) {
				String[] chars = { "GB2312", "GBK", "gb2312","gbk", "Big5", "BIG5", System.getProperty("microedition.encoding") };
				byte[] compareCode = { (byte) 0xd5, (byte) 0xc6, (byte) 0xb8, (byte) 0xbb };
				// use the first charset that encodes the probe text to the expected bytes
				for (int i = 0; i < chars.length; i++) {
					charset = chars[i];
					if (startsWithBytes("掌富", compareCode))
						break;
				}
				defaultCharset = charset;
			}
		}else{
			charset = defaultCharset;
		}
		windows = new TextBlock[2];
		windows[0] = new TextBlock();
		windows[1] = new TextBlock();
	}

	/**
	 * The first byte becomes the high byte: (0xB0, 0xA1) gives 0xB0A1.
	 */
	private static char joinBytes(byte first, byte second) {
		return (char) ((char) ((first & 0xFF) << 8) | (second & 0xFF));
	}

	@Override
	public final int getPageCount() {
		return length;
	}
	
	/**
	 * Walks block's chars from block.startOffset, adding each char's estimated byte width to z,
	 * and appends the chars whose offset lies in [pageStart, pageStart + wanted). Returns the
	 * offset of the first appended char, or the given pageStart if none is reached. In UTF-8, with
	 * a block at 100 holding "a" then a 3-byte char at 101, pageStart 102 gives 104.
	 */
	private int appendPageChars(int pageStart,int wanted,TextBlock block ,StringBuffer buffer){
		int z = block.startOffset;
		int pageEnd = pageStart + wanted;
		boolean newCopy = true;
		// This reads the encoding field, not a parameter. Default assumes 2 bytes per char.
		switch (encoding) {
		default:
			for (int i = 0; i < block.chars.length; i++) {
				if (z >= pageStart) {
					if (newCopy) {
						pageStart = z;
						newCopy = false;
					}
					if(z < pageEnd){
						buffer.append(block.chars[i]);
					}else{
						break;
					}
				}
				z = z + 2;
			}
			break;
		// UTF-8 width by code unit: 1 up to 0x7F, 2 up to 0x7FF, otherwise 3.
		case 0x08:
			for (int i = 0; i < block.chars.length; i++) {
				if (z >= pageStart) {
					if (newCopy) {
						pageStart = z;
						newCopy = false;
					}
					if (z < pageEnd) {
						buffer.append(block.chars[i]);
					}else{
						break;
					}
				}
				if (block.chars[i] <= 0x007F) {
					z++;
				} else if (block.chars[i] <= 0x07FF) {
					z = z + 2;
				} else{
					z = z + 3;
				}
			}
			break;
		// GBK: ASCII takes one byte and every other char takes two.
		case 0x04:
			for (int i = 0; i < block.chars.length; i++) {
				if (z >= pageStart) {
					if (newCopy) {
						pageStart = z;
						newCopy = false;
					}
					if (z < pageEnd) {
						buffer.append(block.chars[i]);
					}else{
						break;
					}
				}
				if (block.chars[i] <= 0x007F) {
					z++;
				} else {
					
					z = z + 2;
				}
			}
			break;
		}
		return pageStart;
	}

	/**
	 * Returns the decoded chunk that covers offset; its range can start before offset or end a few
	 * bytes after the requested size.
	 */
	private TextBlock loadChunk(int offset) throws InterruptedException{
		while (this.paused) {
			Thread.sleep(300);
		}
		int size = 200 << 10; // 200 KB at a time
		// Near the file start (within 20 KB) the chunk starts at 0 and grows to cover the gap:
		// offset 10000 reads 214800 bytes from 0.
		if (offset < size / 10) {
			size += offset;
			offset = 0;
		}
		// Clamped so the read never passes the end of the file.
		if (offset + size > length) {
			size = length - offset;
		}
		byte[] b = source.readBytes(offset, size);
		return decodeChunk(b,encoding,offset);
	}

	/**
	 * Decodes one raw chunk into a TextBlock. startOffset and endOffset are the file offsets of
	 * the first decoded byte and one past the last. In GBK and UTF-8, endOffset can pass the chunk
	 * end by the extra bytes read to complete a split character.
	 */
	private TextBlock decodeChunk(byte[] bytes,int encoding,int streamOffset) {
		int realLen = bytes.length - 1;
		StringBuffer buffer = new StringBuffer();
		TextBlock block = new TextBlock();
		int tailIdx = 0;
		String tailStr = null;
		// 15 is UTF-16LE: the second byte of each pair is the high byte.
		if (encoding == 15) {
			for (int idx = 0; idx < realLen; idx += 2) {
				char c = (char) ((char) ((bytes[idx + 1] & 0xFF) << 8) | (bytes[idx] & 0xFF));
				buffer.append(c);
			}
			block.endOffset = bytes.length + streamOffset + tailIdx;
			block.startOffset = streamOffset;
		} else if (encoding == 16) {
			for (int idx = 0; idx < realLen; idx += 2) {
				char c = (char) ((char) ((bytes[idx] & 0xFF) << 8) | (bytes[idx + 1] & 0xFF));
				buffer.append(c);
			}
			block.endOffset = bytes.length + streamOffset + tailIdx;
			block.startOffset = streamOffset;
		} else if(encoding != 8){
			int begin = 0;
			// begin stops at the first line feed, or at realLen if there is none.
			while (begin < realLen) {
				if (bytes[begin] == 0x0A) {
					break;
				}
				begin++;
			}
			// If the bytes before the first line feed are not a GB segment, a chunk past the file's
			// start is taken to start mid-character: its first byte is skipped and startOffset
			// moves past it.
			boolean flag = !isGbkSegment(bytes, 0,begin - 1);
			int end = realLen;
			// end stops at the last line feed, or at 0.
			while (end > 0) {
				if (bytes[end] == 0x0A) {
					break;
				}
				end--;
			}
			// If the bytes after the last line feed are not a GB segment, the final byte is
			// treated as half of a split pair. One more byte is read past the chunk, and endOffset
			// grows by 1.
			boolean tail = !isGbkSegment(bytes, end,realLen);
			int st = 0;
			// At file offset 0 nothing is skipped, because a file cannot start mid-character.
			if (flag && streamOffset > 0) {
				st = 1;
			}
			int len = bytes.length-st;
			if (tail) {
				len = len - 1;
			}
			tailIdx = tail ? 1 : 0;
			try {
				tailStr = new String(bytes, st, len, charset);
				if (tail) {
					byte[] tailBytes = source.readBytes(bytes.length + streamOffset, 1);
					byte[] utfChars = new byte[] { bytes[bytes.length-1], tailBytes[0] };
					tailStr += new String(utfChars, charset);
				}
			} catch (NullPointerException e) {
			} catch (Exception e) {
				// Any other decode failure comes out as an unchecked exception carrying a fixed
				// message plus the cause text.
				throw sneakyThrow(new Exception("抱歉，暂时不支持GB编码的txt文件读取。请转换为utf-8或utf-16编码的txt文本。"
						+ e.toString()));
			}
			
			block.chars = tailStr.toCharArray();
			block.endOffset = bytes.length + streamOffset + tailIdx;
			block.startOffset = streamOffset + st;
			// Returns here because chars were set straight from the decoded String and not through
			// buffer.
			return block;
		} else {
			// Skips leading continuation bytes (10xxxxxx) so decoding starts on a lead byte, and
			// startOffset moves forward by the same count.
			int begin = 0;
			while (begin < bytes.length) {
				if ((bytes[begin] & 0xC0) == 0x80) {
					begin++;
					continue;
				}
				break;
			}
			// end steps back to the last lead byte, whose sequence may run past the chunk.
			int end = realLen;
			while (end >= 0) {
				if ((bytes[end] & 0xC0) == 0x80) {
					end--;
					continue;
				}
				break;
			}
			// length of the UTF-8 sequence that starts at the last lead byte
			int eb = 6;
			if ((bytes[end] & 0x80) == 0x00) {
				eb = 1;
			} else if ((bytes[end] & 0xE0) == 0xC0) {
				eb = 2;
			} else if ((bytes[end] & 0xF0) == 0xE0) {
				eb = 3;
			} else if ((bytes[end] & 0xF8) == 0xF0) {
				eb = 4;
			} else if ((bytes[end] & 0xFC) == 0xF8) {
				eb = 5;
			}
			tailIdx = eb;
			// Everything before the last lead byte is decoded here; its sequence goes through
			// close below.
			decodeUtf8(bytes, begin, end - begin, buffer);
			if (eb > 0) {
				byte[] close = new byte[eb];
				int band = 0;
				// tailIdx becomes the count of sequence bytes still missing. For a 200-byte chunk
				// whose 3-byte lead sits at index 198, two bytes are present, so one more byte is
				// read past the chunk and endOffset is offset + 201.
				tailIdx = tailIdx - (bytes.length - end);
				for (int idx = end; idx < bytes.length; idx++) {
					close[band++] = bytes[idx];
				}
				
				if(tailIdx>0){
					byte[] tailBytes = source.readBytes(bytes.length + streamOffset, tailIdx);
					System.arraycopy(tailBytes, 0, close, band, tailIdx);
				}
				
				decodeUtf8(close,0,close.length , buffer);
			}
			block.endOffset = bytes.length + streamOffset + tailIdx;
			block.startOffset = streamOffset + begin;
		}
		block.chars = new char[buffer.length()];
		buffer.getChars(0, block.chars.length, block.chars, 0);
		return block;
	}

	/**
	 * Decodes 1 to 3 byte sequences into one char each. A 4, 5 or 6 byte lead appends two fixed
	 * placeholder chars and skips the rest of its sequence. Any other byte becomes '?'.
	 */
	private static void decodeUtf8(byte[] bytes, int offset,int len,StringBuffer buffer) {
		int end = offset + len;
		while (offset < end) {
			char ch = '?';
			if ((bytes[offset] & 0x80) == 0x00) {
				ch = (char) (bytes[offset]);
			} else if ((bytes[offset] & 0xE0) == 0xC0) {
				// ++offset consumes continuation bytes in place, and the offset++ at the loop end
				// steps past the last one.
				ch = (char) (((bytes[offset] & 0x1F) << 6) | ((bytes[++offset] & 0x3F) << 0));
			} else if ((bytes[offset] & 0xF0) == 0xE0) {
				ch = (char) (((bytes[offset] & 0x0F) << 12) | ((bytes[++offset] & 0x3F) << 6) | ((bytes[++offset] & 0x3F) << 0));
			} else if ((bytes[offset] & 0xF8) == 0xF0) {
				ch = 0x07B4;
				buffer.append((char) ch);
				offset += 3;
			} else if ((bytes[offset] & 0xFC) == 0xF8) {
				ch = 0x07B4;
				buffer.append((char) ch);
				offset += 4;
				ch = 0x0808;
			} else if ((bytes[offset] & 0xFE) == 0xFC) {
				ch = 0x0808;
				buffer.append((char) ch);
				offset += 5;
			}
			buffer.append((char) ch);
			offset++;
		}
	}

	@Override
	public final boolean open(OpenParams params) {
		info = params;
		source = new FileBuffer(info.path);
		bookName = info.path.substring(info.path.lastIndexOf(File.separatorChar) + 1);
		if(bookName.toLowerCase().indexOf(".txt")>0)
			bookName = bookName.substring(0, bookName.length()-4);
		int maxHeaderLen = 200 << 10;
		length = (int) source.getLength();

		byte[] header = source.readBytes(0, maxHeaderLen);
		int decodeFlag = 0;
		// Byte-order marks decide first: EF BB BF is UTF-8, FE FF is UTF-16BE, FF FE is UTF-16LE.
		if (header[0] == (byte) 0xEF && header[1] == (byte) 0xBB && header[2] == (byte) 0xBF) {
			decodeFlag = 8;
		} else if (header[0] == (byte) 0xFE && header[1] == (byte) 0xFF) {
			decodeFlag = 16;
		} else if (header[0] == (byte) 0xFF && header[1] == (byte) 0xFE) {
			decodeFlag = 15;
		} else {
			// Without a mark, only up to the first 20 bytes are probed: GBK first, then UTF-8
			// lead-byte lengths, then UTF-16.
			byte[] checkBytes = new byte[Math.min(20, header.length)];
			System.arraycopy(header, 0, checkBytes, 0, checkBytes.length);
			if (isGbkSegment(header, 0, checkBytes.length - 1)) {
				decodeFlag = 4;
			}else {
				int idx = 0;
				boolean judge = false;
				// Only lead bytes are checked, stepping by each sequence's length. With fewer than
				// two bytes the loop never runs and judge stays false.
				while (idx < checkBytes.length - 1) {
					if ((checkBytes[idx] & 0x80) == 0x00) {
						judge = true;
						idx += 1;
					} else if ((checkBytes[idx] & 0xE0) == 0xC0) {
						judge = true;
						idx += 2;
					} else if ((checkBytes[idx] & 0xF0) == 0xE0) {
						judge = true;
						idx += 3;
					} else if ((checkBytes[idx] & 0xF8) == 0xF0) {
						judge = true;
						idx += 4;
					} else if ((checkBytes[idx] & 0xFC) == 0xF8) {
						judge = true;
						idx += 5;
					} else if ((checkBytes[idx] & 0xFE) == 0xFC) {
						judge = true;
						idx += 6;
					} else {
						judge = false;
						break;
					}
				}

				if (judge) {
					decodeFlag = 8;
				} else {
					// A BE result of 0 means UTF-16BE and 1 means LE. Otherwise the LE check picks
					// LE on 0 and BE on anything else.
					byte judgeByte = checkUtf16BE(checkBytes);
					if (judgeByte == 0) {
						decodeFlag = 16;
					} else if (judgeByte == 1) {
						decodeFlag = 15;
					} else {
						if(checkUtf16LE(checkBytes)==0)
							decodeFlag = 15;
						else
							decodeFlag = 16;
					}
				}
			}
		}
		encoding = decodeFlag;
		windows[0] = decodeChunk(header, decodeFlag,0);
		return false;

	}
	
	byte flag = 0;
	
	// Checks whether the bytes look like UTF-16LE text of ASCII and CJK characters; -1 if not.
	private static byte checkUtf16LE(byte[] bytes) {
		byte flag = -1;
		if (bytes.length == 0 || (bytes.length % 2) != 0) {
			return flag;
		}
		try {
			byte asciiCount = 0;
			int byteLen = bytes.length;
			byte zeroCount = 0;
			char ch = 0;
			byte gbkCount = 0;
			int idx = 0;
			while (idx < byteLen) {
				ch =joinBytes(bytes[idx + 1], bytes[idx]);
				// Counts chars in 0x0A to 0x7F and in the CJK ranges; any other char makes the
				// count short, and the result is -1.
				if (ch >= 0x000A && ch <= 0x007f) {
					asciiCount++;
				} else if ((ch >= 0x4e00 && ch <= 0x9fcf) || (ch >= 0x3000 && ch <= 0x303f)) {
					gbkCount += 1;
				}
				idx += 2;
			}
			
			if ((asciiCount + gbkCount) * 2 != byteLen) {
				flag = -1;
			} else {
				// If the chars are all of one kind, the high byte (odd index in LE) of every pair
				// must also be zero, else 1 is returned.
				if (gbkCount == 0 || asciiCount == 0) {
					idx = 0;
					while (idx < bytes.length) {
						if (bytes[idx] == 0x00 && ((idx + 1) % 2) == 0) {
							zeroCount++;
						}
						idx++;
					}
					if (zeroCount != bytes.length / 2) {
						return 1;
					}
				}
				flag = (byte) 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = -1;
		}
		return flag;
	}
	
	// Checks whether the bytes look like UTF-16BE text of ASCII and CJK characters; -1 if not.
	private static byte checkUtf16BE(byte[] bytes) {
		byte flag = -1;
		if (bytes.length == 0 || (bytes.length % 2) != 0) {
			return flag;
		}
		try {
			byte asciiCount = 0;
			int byteLen = bytes.length;
			byte zeroCount = 0;
			char ch = 0;
			byte gbkCount = 0;
			int idx = 0;
			while (idx < byteLen) {
				ch = joinBytes(bytes[idx], bytes[idx + 1]);
				if (ch >= 0x000A && ch <= 0x007f) {
					asciiCount++;
				} else if ((ch >= 0x4e00 && ch <= 0x9fcf) || (ch >= 0x3000 && ch <= 0x303f)) {
					gbkCount += 1;
				}
				idx += 2;
			}

			if ((asciiCount + gbkCount) * 2 != byteLen) {
				flag = -1;
			} else {
				if (gbkCount == 0 || asciiCount == 0) {
					idx = 0;
					while (idx < bytes.length) {
						// Counts zero high bytes at even indices. Bytes 00 61 00 62 give 2 zeros
						// out of 2 pairs, so 0 means BE. Bytes 61 00 62 00 read as 0x6100 and
						// 0x6200, both in the CJK range, with no even-index zeros, so 1 is
						// returned and open picks LE.
						if (bytes[idx] == 0x00 && ((idx + 1) % 2) != 0) {
							zeroCount++;
						}
						idx++;
					}
					if (zeroCount != bytes.length / 2) {
						return 1;
					}
				}
				flag = (byte) 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = -1;
		}
		return flag;
	}

	// True if the range holds at least one character and every character is ASCII or a GB double-byte code.
	private static boolean isGbkSegment(byte[] bytes, int begin, int end) {
		boolean isGbk = false;
		if (bytes.length == 0)
			return isGbk;
		// An end past the array is clamped to the last index; an empty range returns false.
		if(end>=bytes.length){
			end =bytes.length-1;
		}
		while (begin <= end) {
			try {
				// Bytes 0x0A to 0x7F stand alone; any other byte must start a pair whose joined
				// value lies in A1A0 to FE4F.
				if ((bytes[begin] & 0x00FF) >= 0x000A && (bytes[begin] & 0x00FF) <= 0x007F) {
					isGbk = true;
				} else {
					if (begin + 1 >= bytes.length) {
						return false;
					}
					char ch = joinBytes(bytes[begin], bytes[begin + 1]);
					// Together with the step below this consumes both bytes of the pair.
					begin++;
					if (ch < '\uA1A0' || ch > '\uFE4F') {
						return false;
					}
					isGbk = true;
				}
				begin = begin + 1;
			} catch (Exception e) {
				return isGbk;
			}
		}
		return isGbk;
	}

	@Override
	public final int countChars(char[] chars, int offset, int length) {
		int c = 0;
		switch (encoding) {
		default:
			c = (length - offset) << 1;
			break;
		case 8:
			while (offset < length) {
				if (chars[offset] <= 0x007F) {
					c++;
				} else if (chars[offset] <= 0x07FF) {
					c = c + 2;
				} else {
					c = c + 3;
				}
				offset++;
			}
			break;
		case 4:
			while(offset < length) {
				if(chars[offset]>0x007F){
					c = c + 2;
				}else{
					c++;
				}
				offset++;
			}
		}
		return c;
	}
	
	
	/**
	 * True if r encoded in the current charset starts with code's bytes. An unsupported charset,
	 * or an encoding longer than code, ends in the catch and gives false.
	 */
	private boolean startsWithBytes(String r, byte[] code) {
		boolean equal = false;
		try {
			byte[] chars = r.getBytes(charset);
			for (int i = 0; i < chars.length; i++) {
				if (chars[i] != code[i]) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
		}
		return equal;
	}
	
	@Override
	public final Chapter readChars(int pageStart, int wanted) {
		busy=true;
		TextBlock block=null,earlierBlock=null;
		Chapter page=null;
		if(pageStart<length){
			try{
				page = new Chapter();
				int pos;
				// When a page spans two windows, earlierBlock is copied first, then block from its
				// start.
				if (pageStart < windows[0].startOffset) {
					// Moving backward: the old windows[0] becomes windows[1] and an earlier chunk
					// is loaded.
					windows[1] = windows[0];
					if (pageStart + wanted <= windows[0].startOffset) {
						// Within 200 KB before the window, the chunk one step back is loaded so it
						// adjoins; farther back it jumps straight to pageStart.
						if (pageStart >= windows[0].startOffset - (200 << 10)) {
							windows[0] = loadChunk(windows[0].startOffset - (200 << 10));
						} else {
							windows[0] = loadChunk(pageStart);
						}
						block = windows[0];
					}else{
						block = windows[0];
						windows[0] = loadChunk(windows[0].startOffset- (200 << 10));
						earlierBlock = windows[0];
					}
				} else if (pageStart < windows[0].endOffset) {
					if (pageStart + wanted <= windows[0].endOffset) {
						block = windows[0];
					}else{
						earlierBlock = windows[0];
						// windows[1] is reused when it already starts where windows[0] ends.
						if (windows[0].endOffset != windows[1].startOffset) {
							windows[1] = loadChunk(windows[0].endOffset);
						}
						block = windows[1];
					}
				} else if (pageStart < windows[1].startOffset) {
					if (pageStart + wanted <= windows[1].startOffset) {
						if (pageStart >= windows[1].startOffset - (200 << 10)) {
							windows[0] = loadChunk(windows[1].startOffset - (200 << 10));
						} else {
							windows[0] = loadChunk(pageStart);
						}
						block = windows[0];
					}else{
						block = windows[1];
						windows[0] = loadChunk(windows[1].startOffset- (200 << 10));
						earlierBlock = windows[0];
					}
				} else if (pageStart < windows[1].endOffset) {
					// The page runs past windows[1], so the windows slide forward one chunk.
					if (pageStart + wanted > windows[1].endOffset) {
						windows[0] = windows[1];
						earlierBlock = windows[0];
						windows[1] = loadChunk(windows[0].endOffset);
					}
					block = windows[1];
				} else {
					windows[0] = windows[1];
					// Past both windows: the next adjoining chunk is loaded if the page ends
					// within 200 KB of windows[1], else it jumps to pageStart.
					if (pageStart + wanted <= windows[1].endOffset + (200 << 10)) {
						windows[1] = loadChunk(windows[1].endOffset);
					} else {
						windows[1] = loadChunk(pageStart);
					}
					block = windows[1];
				}
				StringBuffer buffer = new StringBuffer();
				if (earlierBlock != null) {
					// earlierBlock gives pageStart up to its end, then block gives its start up to
					// pageStart + wanted.
					pos = appendPageChars(pageStart, earlierBlock.endOffset - pageStart, earlierBlock, buffer);

					appendPageChars(block.startOffset, pageStart + wanted - block.startOffset, block, buffer);
				}else{
					pos = appendPageChars(pageStart, wanted,block, buffer);
				}
				page.start = pos;
				page.chars = new char[buffer.length()];
				buffer.getChars(0, buffer.length(), page.chars, 0);
			}catch(Exception e){
				// Errors are printed and the Chapter built so far is still returned.
				System.out.println("getnewpage error:"+e.toString());
			}
		}
		busy = false;
		return page;
	}

	int[] markers = { 0, 0, 0, 0, 0, 0 };

	char[] chapterMarks = { '章', '回', '卷', '节', '集', '部' };

	int count = 0;

	// 4 = GBK, 8 = UTF-8, 15 = UTF-16LE, 16 = UTF-16BE
	public int encoding;

	@Override
	public final void close() {
		// length goes to 0 first, so readChars returns null from here on.
		length = 0;
		try{
			while (paused) {
				Thread.sleep(100);
			}
		}catch(Exception e){}
		if(source!=null){
			source.close();
			source=null;
		}
			
		segments = null;
		windows = null;
		source = null;
		chapters =null;
		flag = 0;
	}

	@Override
	public final String getDescription() {
		// Decodes the first 50 bytes of the file behind a fixed label.
		return "简介：\n"+new String(this.readChars(0, 50).chars);
	}

	@Override
	public final String getTitle() {
		return bookName;
	}

	@Override
	public final String getAuthor() {
		return "暂无";
	}

	@Override
	public final int getChapterFlag() {
		return 0;
	}

	@Override
	public final BookMark[] getChapters() {
		return chapters;
	}

	@Override
	public final Bitmap getCover() {
		return null;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the exception passed in is thrown as is; the return
		// type only lets callers write throw before the call.
		throw (T) thrown;
	}
}
