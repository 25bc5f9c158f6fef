/*
 * Binary range decoder for the LZMA decoders. range and code narrow with each bit, and a new input
 * byte is shifted in whenever range drops below 2^24. init must follow setInput.
 */
package melnetix;

public final class RangeDecoder
{
	int range;
	int code;
	java.io.InputStream input;

	public static void initProbs(short[] probs)
	{
		for (int index = 0; index < probs.length; index++)
			probs[index] = (1 << 11) / 2;
	}

	public final int decodeDirectBits(int numBits) throws java.io.IOException
	{
		int result = 0;
		while (numBits != 0)
		{
			range >>>= 1;

			// t is 1 when code is below range, giving bit 0 and no subtraction. Otherwise the mask
			// is all ones and range is subtracted.
			int t = (code - range) >>> 31;
			code -= range & (t - 1);

			result = (result << 1) | (1 - t);

			if ((range & 0xFF000000) == 0)
			{
				code = (code << 8) | input.read();
				range <<= 8;
			}
			numBits--;
		}
		return result;
	}

	public final int decodeBit(short[] probs, int index) throws java.io.IOException
	{
		int prob = probs[index];
		int newBound = (range >>> 11) * prob;

		// XOR with the sign bit compares as unsigned, which is needed because range starts at
		// 0xFFFFFFFF.
		if ((code ^ 0x80000000) < (newBound ^ 0x80000000))
		{
			range = newBound;
			// Adaptation moves the probability 1/32 of the way toward certainty of the bit just
			// seen.
			probs[index] = (short)(prob + ((1 << 11) - prob >>> 5));
			if ((range & 0xFF000000) == 0)
			{
				code = (code << 8) | input.read();
				range <<= 8;
			}
			return 0;
		}

		range -= newBound;
		code -= newBound;
		probs[index] = (short)(prob - (prob >>> 5));
		if ((range & 0xFF000000) == 0)
		{
			code = (code << 8) | input.read();
			range <<= 8;
		}
		return 1;
	}

	public final void release()
	{
		input = null;
	}

	public final void setInput(java.io.InputStream inputStream)
	{
		input = inputStream;
	}

	public final void init() throws java.io.IOException
	{
		code = 0;
		// -1 is all ones, the full 32-bit range.
		range = -1;
		// Five bytes are read; the first one shifts out of the 32-bit code.
		for (int i = 0; i < 5; i++)
			code = (code << 8) | input.read();
	}
}
