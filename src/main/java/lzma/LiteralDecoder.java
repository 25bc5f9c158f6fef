/*
 * Holds the literal coders and the lc, lp and lpMask settings for one LzmaDecoder; all start empty
 * or zero.
 */
package lzma;

// The literal coders of an LzmaDecoder: one per (position bits, previous byte bits) context.
final class LiteralDecoder
{
	final LzmaDecoder owner;

	LiteralCoder[] coders;
	int lc;
	int lp;
	int lpMask;

	LiteralDecoder(LzmaDecoder lzmaDecoder)
	{
		owner = lzmaDecoder;
	}
}
