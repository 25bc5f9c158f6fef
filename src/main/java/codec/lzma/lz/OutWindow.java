/*
 * Decoder output goes into a ring buffer: putByte and copyBlock append at pos, getByte and
 * copyBlock read behind it, and flush writes the unwritten span from streamPos to pos to the
 * stream, wrapping pos to 0 once the window is full.
 */
package codec.lzma.lz;

import java.io.IOException;
import java.io.OutputStream;

// The LZ dictionary of the decoder: a ring buffer of the last bytes written, flushed to a stream.
public class OutWindow
{
	byte[] buffer;
	int pos;
	int windowSize = 0;
	int streamPos;
	OutputStream stream;

	public void create(int size)
	{
		if (buffer == null || windowSize != size)
			buffer = new byte[size];
		windowSize = size;
		pos = 0;
		streamPos = 0;
	}

	public void setStream(OutputStream outputStream) throws IOException
	{
		releaseStream();
		stream = outputStream;
	}

	public void releaseStream() throws IOException
	{
		flush();
		stream = null;
	}

	public void init()
	{
		streamPos = 0;
		pos = 0;
	}

	public void flush() throws IOException
	{
		int size = pos - streamPos;
		if (size == 0)
			return;
		stream.write(buffer, streamPos, size);
		if (pos >= windowSize)
			pos = 0;
		streamPos = pos;
	}

	// Appends len bytes copied from distance + 1 bytes back.
	public void copyBlock(int distance, int len) throws IOException
	{
		// With pos 5, distance 9 and a window of 16, from is -5 and wraps to 11.
		int from = pos - distance - 1;
		if (from < 0)
			from += windowSize;
		// The copy goes byte by byte, so a distance shorter than len repeats the bytes just
		// copied.
		for (; len != 0; len--)
		{
			if (from >= windowSize)
				from = 0;
			buffer[pos++] = buffer[from++];
			if (pos >= windowSize)
				flush();
		}
	}

	public void putByte(byte b) throws IOException
	{
		buffer[pos++] = b;
		if (pos >= windowSize)
			flush();
	}

	// The byte distance + 1 bytes back (0 = the last one written).
	public byte getByte(int distance)
	{
		int at = pos - distance - 1;
		if (at < 0)
			at += windowSize;
		return buffer[at];
	}
}
