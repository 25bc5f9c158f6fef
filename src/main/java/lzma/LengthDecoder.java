/*
 * Decodes LZMA match lengths for LzmaDecoder. Two choice bits pick a 3-bit low or mid tree,
 * selected by position state, or one shared 8-bit high tree. These give 0–7, 8–15 or 16–271 before
 * the caller adds 2.
 */
package lzma;

import melnetix.BitTreeDecoder;
import melnetix.RangeDecoder;

final class LengthDecoder
{
	final LzmaDecoder owner;

	short[] choice;
	BitTreeDecoder[] lowCoder;
	BitTreeDecoder[] midCoder;
	BitTreeDecoder highCoder;
	int numPosStates;

	LengthDecoder(LzmaDecoder lzmaDecoder)
	{
		owner = lzmaDecoder;
		choice = new short[2];
		lowCoder = new BitTreeDecoder[16];
		midCoder = new BitTreeDecoder[16];
		highCoder = new BitTreeDecoder(8);
		numPosStates = 0;
	}

	public final int decode(RangeDecoder rangeDecoder, int posState) throws java.io.IOException
	{
		if (rangeDecoder.decodeBit(choice, 0) == 0) return lowCoder[posState].decode(rangeDecoder);
		if (rangeDecoder.decodeBit(choice, 1) == 0) return midCoder[posState].decode(rangeDecoder) + 8;
		return 8 + 8 + highCoder.decode(rangeDecoder);
	}

	public final void reset()
	{
		RangeDecoder.initProbs(choice);
		for (int currentState = 0; currentState < numPosStates; currentState++)
		{
			lowCoder[currentState].reset();
			midCoder[currentState].reset();
		}
		highCoder.reset();
	}

	/**
	 * Trees are created only for new indices and the count only grows, so reset always covers
	 * every tree created; the arrays hold at most 16 states.
	 */
	public final void setNumPosStates(int numStates)
	{
		if (numPosStates < numStates)
		{
			for (int index = numPosStates; index < numStates; index++)
			{
				lowCoder[index] = new BitTreeDecoder(3);
				midCoder[index] = new BitTreeDecoder(3);
			}
			numPosStates = numStates;
		}
	}
}
