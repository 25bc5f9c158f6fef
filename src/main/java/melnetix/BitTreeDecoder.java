/*
 * Probability tree for fixed-width symbols used by the LZMA decoders. decode reads bits most
 * significant first and decodeReverse least significant first; both walk node indices in probs
 * starting from 1.
 */
package melnetix;

public final class BitTreeDecoder
{
	int numBits;
	short[] probs;

	public BitTreeDecoder(int numBits)
	{
		this.numBits = numBits;
		probs = new short[1 << numBits];
	}

	public final int decode(RangeDecoder rangeDecoder) throws java.io.IOException
	{
		int remainingBits = this.numBits;
		int index = 1;
		while (remainingBits != 0)
		{
			index = (index << 1) + rangeDecoder.decodeBit(probs, index);
			remainingBits--;
		}
		// Strips the leading 1 bit. With 3 bits and bits 1, 0, 1 the index goes 1, 3, 6, 13, and
		// 13 - 8 = 5.
		return index - (1 << this.numBits);
	}

	public final void reset()
	{
		RangeDecoder.initProbs(probs);
	}

	public final int decodeReverse(RangeDecoder rangeDecoder) throws java.io.IOException
	{
		int result = 0;

		int current = 1;
		for (int i = 0; i < numBits; i++)
		{
			int bit = rangeDecoder.decodeBit(probs, current);
			current = (current << 1) + bit;
			// Each bit goes into the next higher position, so the first bit read is bit 0.
			result |= (bit << i);
		}

		return result;
	}
}
