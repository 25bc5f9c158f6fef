/*
 * Probability table for one literal context. Its 0x300 slots are the 0x100 plain and 0x200 matched
 * entries named above, all starting at zero.
 */
package lzma;

// Probabilities for decoding one literal byte: 0x100 for the plain bit tree, 0x200 for the matched one.
final class LiteralCoder
{
	final LiteralDecoder owner;

	short[] probs = new short[0x300];

	LiteralCoder(LiteralDecoder literalDecoder)
	{
		owner = literalDecoder;
	}
}
