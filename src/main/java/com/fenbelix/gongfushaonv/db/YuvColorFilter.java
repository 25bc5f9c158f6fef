/*
 * Blends two RGB colors by converting both to YCrCb, shifting luma and chroma by a fraction of
 * their difference, then converting back with each channel clamped to 0-255. The fields are
 * scratch values rewritten on every call, and the input alpha is dropped, so the result is always
 * opaque.
 */
package com.fenbelix.gongfushaonv.db;

public final class YuvColorFilter {
	private double cb;

	private double cb2;

	private double cr;

	private double cr2;

	private int blue; // 0 - 255

	private int green; // 0 - 255

	private int red; // 0 - 255

	private double y2;

	@SuppressWarnings("unused")
	private int reserved = 0;

	private double y; // 0 - 255

	private void convertToYuv() {
		y = 0.299 * red + 0.587 * green + 0.114 * blue;
		cr = (red - y) * 0.713 + 128.0;
		cb = (blue - y) * 0.564 + 128.0;
	}

	private void splitRgb(int rgb) {
		red = (rgb & 0xff0000) >> 16;
		green = (rgb & 0xff00) >> 8;
		blue = (rgb & 0xff) >> 0;
	}

	// Moves the first color towards the second one by level sixths in YCrCb space.
	public final int blendColor(int background, int textColor, int level) {
		// y2, cr2 and cb2 first hold the text color and then the scaled deltas. With a white
		// background, black text and level 3, y falls from about 255 to about 127.5, which gives
		// about 0xFF7F7F7F.
		splitRgb(textColor);
		convertToYuv();
		y2 = y;
		cr2 = cr;
		cb2 = cb;
		splitRgb(background);
		convertToYuv();
		y2 = (y2 - y) * level / 6.0;
		cr2 = (cr2 - cr) * level / 6.0;
		cb2 = (cb2 - cb) * level / 6.0;
		y += y2;
		cr += cr2;
		cb += cb2;
		red = (int) (y + 1.403 * (cr - 128.0));
		if (red > 255) {
			red = 255;
		} else if (red < 0) {
			red = 0;
		}
		green = (int) (y - 0.344 * (cr - 128.0) - 0.714 * (cb - 128.0));
		if (green > 255) {
			green = 255;
		} else if (green < 0) {
			green = 0;
		}
		blue = (int) (y + 1.773 * (cb - 128.0));
		if (blue > 255) {
			blue = 255;
		} else if (blue < 0) {
			blue = 0;
		}
		return 0xff000000 | (red << 16) | (green << 8) | blue;
	}
}
