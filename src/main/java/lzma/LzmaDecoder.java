/*
 * Decodes a raw LZMA stream. setProperties must run first to size the literal coders, position
 * mask and output window from the 5-byte header. decode then resets every probability model,
 * primes the range decoder and loops over literals, new matches and repeated matches, writing
 * through OutWindow. It stops after outSize bytes, or at the end marker when outSize is negative.
 * It returns false when a distance reaches past the data written so far or the dictionary.
 */
package lzma;

import codec.lzma.lz.OutWindow;
import melnetix.BitTreeDecoder;
import melnetix.RangeDecoder;

public final class LzmaDecoder
{
	/**
	 * Low pb bits of the position select the position state; for example pb 2 gives mask 3.
	 */
	int posMask;
	OutWindow window = new OutWindow();
	RangeDecoder rangeDecoder = new RangeDecoder();

	// State
	short[] isMatch = new short[192];
	short[] isRep = new short[12];
	short[] isRepG0 = new short[12];
	short[] isRepG1 = new short[12];
	short[] isRepG2 = new short[12];
	/**
	 * Like isMatch, indexed by (state << 4) + posState: 12 states by 16 position states.
	 */
	short[] isRep0Long = new short[192];

	BitTreeDecoder[] posSlotDecoders = new BitTreeDecoder[4];
	short[] posDecoders = new short[114];
	BitTreeDecoder alignDecoder = new BitTreeDecoder(4);
	
	LengthDecoder lenDecoder = new LengthDecoder(this);
	LengthDecoder repLenDecoder = new LengthDecoder(this);

	LiteralDecoder literalDecoder = new LiteralDecoder(this);
	int dictSize = -1;
	/**
	 * Stays -1 until setProperties runs, so every match is rejected before then.
	 */
	int distanceLimit = -1;

	public LzmaDecoder()
	{
		for (int i = 0; i < 4; i++)
			posSlotDecoders[i] = new BitTreeDecoder(6);
	}

	public final boolean decode(java.io.InputStream inputStream, java.io.OutputStream outputStream, long outSize) throws java.io.IOException
	{
		rangeDecoder.setInput(inputStream);
		window.setStream(outputStream);

		window.init();
		RangeDecoder.initProbs(isMatch);
		RangeDecoder.initProbs(isRep0Long);
		RangeDecoder.initProbs(isRep);
		RangeDecoder.initProbs(isRepG0);
		RangeDecoder.initProbs(isRepG1);
		RangeDecoder.initProbs(isRepG2);
		RangeDecoder.initProbs(posDecoders);

		LiteralDecoder literalDec = literalDecoder;
		// Only the coders for the current lc+lp are reset; setProperties sized the array to
		// exactly this count.
		int numStates = 1 << (literalDec.lc + literalDec.lp);
		for (int index = 0; index < numStates; index++)
			RangeDecoder.initProbs(literalDec.coders[index].probs);

		for (int i = 0; i < 4; i++)
			posSlotDecoders[i].reset();

		lenDecoder.reset();
		repLenDecoder.reset();
		alignDecoder.reset();
		// Priming reads five bytes, so it must come after setInput.
		rangeDecoder.init();

		int rep0 = 0, rep1 = 0, state = 0, rep2 = 0, rep3 = 0;
		long nowPos64 = 0;
		byte prevByte = 0;
		// A negative outSize means the size is unknown, so the loop ends only at the end marker.
		while (outSize < 0 || nowPos64 < outSize)
		{
			int posState = (int)nowPos64 & posMask;

			if (rangeDecoder.decodeBit(isMatch, (state << 4) + posState) == 0)
			{
				LiteralCoder[] coders = literalDec.coders;
				// Literal context is the low lp bits of the position followed by the top lc bits
				// of the previous byte. With lc 3, lp 0 and previous byte 0xE1, the index is 0xE1
				// >>> 5 = 7.
				int index = (((int)nowPos64 & literalDec.lpMask) << literalDec.lc) + (((prevByte & 0xff) >>> (8 - literalDec.lc)) & 0xff);
				LiteralCoder coder = coders[index];
				// States 7 and above follow a match, so the literal is decoded against the byte at
				// rep0.
				if (!(state < 7))
				{
					// after a match the literal is decoded against the byte at distance rep0
					byte matchByte = window.getByte(rep0);
					int symbol = 1;
					while (true)
					{
						int matchBit = (matchByte >> 7) & 1;
						matchByte <<= 1;
						// While decoded bits agree with the match byte, the probabilities at
						// offset 0x100 or 0x200 (by match bit) are used. At the first mismatch the
						// rest goes through the plain tree.
						int bit = rangeDecoder.decodeBit(coder.probs, ((1 + matchBit) << 8) + symbol);
						symbol = (symbol << 1) | bit;
						if (matchBit != bit)
						{
							while (symbol < 0x100)
								symbol = (symbol << 1) | rangeDecoder.decodeBit(coder.probs, symbol);
							break;
						}
						if (symbol >= 0x100) break;
					}
					// The symbol carries a leading 1 above its 8 decoded bits, which the byte cast
					// drops.
					prevByte = (byte)symbol;
				}
				else
				{
					int symbol = 1;
					do
						symbol = (symbol << 1) | rangeDecoder.decodeBit(coder.probs, symbol);
					while (symbol < 0x100);
					prevByte = (byte)symbol;
				}

				window.putByte(prevByte);
				// After a literal, states 0–3 become 0, states 4–9 drop by 3 and states 10–11 drop
				// by 6.
				if (state < 4) state = 0;
				else if (state < 10) state -= 3;
				else state -= 6;
				nowPos64++;
			}
			else
			{
				int len;
				if (rangeDecoder.decodeBit(isRep, state) == 1)
				{
					len = 0;
					if (rangeDecoder.decodeBit(isRepG0, state) == 0)
					{
						// A zero bit here is a short rep, which copies one byte from rep0.
						if (rangeDecoder.decodeBit(isRep0Long, (state << 4) + posState) == 0)
						{
							state = state < 7 ? 9 : 11;
							len = 1;
						}
					}
					else
					{
						int distance;
						if (rangeDecoder.decodeBit(isRepG1, state) == 0)
							distance = rep1;
						else
						{
							if (rangeDecoder.decodeBit(isRepG2, state) == 0)
								distance = rep2;
							else
							{
								distance = rep3;
								rep3 = rep2;
							}
							rep2 = rep1;
						}
						// The chosen distance moves to rep0 and the ones in front of it shift
						// back, so the four most recent distances stay in order.
						rep1 = rep0;
						rep0 = distance;
					}
					if (len == 0)
					{
						len = repLenDecoder.decode(rangeDecoder, posState) + 2;
						state = state < 7 ? 8 : 11;
					}
				}
				else
				{
					// For a new match the history shifts back before rep0 is replaced.
					rep3 = rep2;
					rep2 = rep1;
					rep1 = rep0;

					len = 2 + lenDecoder.decode(rangeDecoder, posState);
					state = state < 7 ? 7 : 10;
					// The slot tree is chosen by length: lengths 2–4 get their own tree, and
					// lengths 5 and up share the last one.
					int posSlot = posSlotDecoders[len - 2 < 4 ? len - 2 : 3].decode(rangeDecoder);
					if (posSlot >= 4)
					{
						int numDirectBits = (posSlot >> 1) - 1;
						// Slot 9 gives 3 extra bits and a base of (2|1) << 3 = 24, so the distance
						// is 24–31.
						rep0 = ((2 | (posSlot & 1)) << numDirectBits);
						if (posSlot < 14)
						{
							// reverse bit-tree decode over posDecoders
							int offset = rep0 - posSlot - 1;
							int current = 1;
							int reverse = 0;
							for (int i = 0; i < numDirectBits; i++)
							{
								int bit = rangeDecoder.decodeBit(posDecoders, offset + current);
								current = (current << 1) + bit;
								reverse |= bit << i;
							}
							rep0 += reverse;
						}
						else
						{
							// For large slots the middle bits are read raw and the low 4 bits come
							// from the reverse align tree.
							rep0 += (rangeDecoder.decodeDirectBits(numDirectBits - 4) << 4);
							rep0 += alignDecoder.decodeReverse(rangeDecoder);
							if (rep0 < 0)
							{
								// An all-ones distance is the end marker and leaves the loop
								// normally; any other negative distance fails.
								if (rep0 == -1) break;
								return false;
							}
						}
					}
					else rep0 = posSlot;
				}
				// Distances are zero-based, so rep0 must be below the bytes written so far and
				// below the dictionary size.
				if (rep0 >= nowPos64 || rep0 >= distanceLimit) return false;
				window.copyBlock(rep0, len);
				nowPos64 += len;
				// The last copied byte becomes the context for the next literal.
				prevByte = window.getByte(0);
			}
		}
		window.flush();
		window.releaseStream();
		rangeDecoder.release();
		return true;
	}

	public final boolean setProperties(byte[] props)
	{
		if (props.length < 5) return false;

		int val = props[0] & 0xff;
		// The first byte packs lc + 9 * (lp + 5 * pb); for example 0x5D = 93 gives lc 3, lp 0, pb
		// 2.
		int lc = val % 9;

		int remainder = val / 9;
		int lp = remainder % 5;
		int pb = remainder / 5;

		int dictionarySize = 0;
		// Bytes 1–4 hold the dictionary size, little-endian.
		for (int i = 0; i < 4; i++) dictionarySize += (props[1 + i] & 0xff) << (i * 8);

		if (lc > 8 || lp > 4 || pb > 4) return false;

		LiteralDecoder decoder = literalDecoder;
		// Coders are rebuilt only when lc or lp change; otherwise the existing objects are kept.
		if (decoder.coders == null || decoder.lc != lc || decoder.lp != lp)
		{
			decoder.lp = lp;
			decoder.lpMask = (1 << lp) - 1;
			decoder.lc = lc;
			int numProbs = 1 << (decoder.lc + decoder.lp);
			decoder.coders = new LiteralCoder[numProbs];
			for (int index = 0; index < numProbs; index++)
				decoder.coders[index] = new LiteralCoder(decoder);
		}

		int numPosStates = 1 << pb;
		lenDecoder.setNumPosStates(numPosStates);
		repLenDecoder.setNumPosStates(numPosStates);
		posMask = numPosStates - 1;

		// A size with the top bit set reads as negative and is rejected.
		if (dictionarySize < 0) return false;
		if (dictSize != dictionarySize)
		{
			dictSize = dictionarySize;
			// A zero size still allows distance 0, and the window is at least 4096 bytes.
			distanceLimit = Math.max(dictSize, 1);
			window.create(Math.max(distanceLimit, 4096));
		}
		return true;
	}
}
