/*
 * Builds the test inputs and drives the reader for the reader tests. text makes numbered
 * paragraphs with chapter headings, umd and brm write them as UMD and BRM files for the file
 * parsers, and write puts the bytes under /sdcard. open adds that file to a BookLibrary and starts
 * LocalBookReader under Robolectric. The tests then send keys or touches and wait with idle or
 * settle, which pump the main looper while the app's own threads work. top, shown and walk read
 * back what the page view holds.
 */
package com.fenbelix.gongfushaonv.reader;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fenbelix.gongfushaonv.library.BookLibrary;
import com.fenbelix.gongfushaonv.umd.Chapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;

/** Test support: books written the way the parsers read them, the reader opened as the library opens it, input. */
public final class Books {
	/**
	 * Paragraph text is drawn from this pool, so the book has only these characters apart from the
	 * numbering and the ASCII added to every fifth paragraph.
	 */
	static final String POOL = "天地玄黄宇宙洪荒日月盈昃辰宿列张寒来暑往秋收冬藏闰余成岁律吕调阳云腾致雨露结为霜金生丽水玉出昆冈剑号巨阙珠称夜光果珍李柰菜重芥姜";

	/** n numbered paragraphs of varied length, some with ASCII, some followed by a blank line; every 40th is a chapter heading. */
	public static String text(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			// Paragraph 0 gets "第1章", paragraph 40 gets "第2章", and so on, so text(500) has 13
			// headings.
			if (i % 40 == 0)
				sb.append("第").append(i / 40 + 1).append("章 标题\n");
			sb.append("　　第").append(i).append("段：");
			// Length cycles through 10..129 characters; for example i = 3 gives 10 + 111 = 121 and
			// i = 4 gives 10 + 148 % 120 = 38.
			for (int j = 0, len = 10 + (i * 37) % 120; j < len; j++)
				sb.append(POOL.charAt((i * 7 + j * 3) % POOL.length()));
			// Every ninth paragraph, counting i = 0, is followed by an empty line, so the parsers
			// also meet blank lines.
			sb.append(i % 5 == 0 ? " abc, def." : "").append("。\n").append(i % 9 == 0 ? "\n" : "");
		}
		return sb.toString();
	}

	public static File write(String name, byte[] data) throws Exception {
		File f = new File("/sdcard/" + name);
		Files.write(f.toPath(), data);
		return f;
	}

	public static byte[] join(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/**
	 * Little-endian: the low byte goes first, and write keeps only the low 8 bits of each shifted
	 * value.
	 */
	static void u32(ByteArrayOutputStream o, long v) {
		for (int i = 0; i < 4; i++)
			o.write((int) (v >>> (8 * i)));
	}

	static byte[] int4(int v) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		u32(o, v);
		return o.toByteArray();
	}

	/** A UMD as UmdParser reads it: tags 2, 3, 11, (14 for a picture book), 0x83/0x84 chapters, zlib text blocks, 0x81 list. */
	public static byte[] umd(String text, String title, String author, boolean picture) throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream(), b = new ByteArrayOutputStream(), t = new ByteArrayOutputStream();
		byte[] raw = text.getBytes("UTF-16LE");
		// Fixed leading value; it goes out little-endian like every other u32.
		u32(o, 0xDE9A9B89L);
		tag(o, 2, title.getBytes("UTF-16LE"));
		tag(o, 3, author.getBytes("UTF-16LE"));
		// Tag 11 holds the text length in UTF-16LE bytes, which is twice the character count.
		tag(o, 11, int4(raw.length));
		if (picture)
			tag(o, 14, new byte[] { 1 });
		int p = 0;
		// The -1 limit keeps trailing empty strings, so p counts every line break, including the
		// last one.
		for (String line : text.split("\n", -1)) {
			if (line.startsWith("第") && line.contains("章")) {
				// Offsets are in bytes, so the character offset is doubled; the heading "第1章 标题"
				// (6 chars) starts at 0 and the next line at char 7, byte 14.
				u32(b, p * 2);
				byte[] tb = line.getBytes("UTF-16LE");
				// The title's byte length is written as one byte, so only its low 8 bits are kept.
				t.write(tb.length);
				t.write(tb, 0, tb.length);
			}
			p += line.length() + 1;
		}
		// Tags 0x83 and 0x84 carry only a block id; the chapter offsets and titles follow in
		// blocks 0x3001 and 0x3002.
		tag(o, 0x83, int4(0x3001));
		block(o, 0x3001, b.toByteArray());
		tag(o, 0x84, int4(0x3002));
		block(o, 0x3002, t.toByteArray());
		// b is reused to collect the ids of the text blocks for the 0x81 list.
		b.reset();
		// The text is cut into 32768-byte pieces with consecutive ids from 0x4000; 70000 bytes of
		// text gives blocks 0x4000..0x4002.
		for (int s = 0, id = 0x4000; s < raw.length; s += 32768, id++) {
			Deflater d = new Deflater();
			d.setInput(raw, s, Math.min(32768, raw.length - s));
			d.finish();
			// The buffer is well over the 32768 input, so one deflate call after finish takes the
			// whole zlib stream.
			byte[] buf = new byte[70000];
			int n = d.deflate(buf);
			byte[] z = new byte[n];
			System.arraycopy(buf, 0, z, 0, n);
			block(o, id, z);
			u32(b, id);
		}
		tag(o, 0x81, int4(0x3003));
		block(o, 0x3003, b.toByteArray());
		return o.toByteArray();
	}

	/**
	 * Header: '#', the tag number in two little-endian bytes, a 0, then a one-byte length that
	 * counts these 5 header bytes plus the data.
	 */
	static void tag(ByteArrayOutputStream o, int tag, byte[] data) {
		o.write('#');
		o.write(tag);
		o.write(tag >>> 8);
		o.write(0);
		o.write(data.length + 5);
		o.write(data, 0, data.length);
	}

	/**
	 * Header: '$', the block id, then a length that counts the 9 header bytes plus the data.
	 */
	static void block(ByteArrayOutputStream o, int id, byte[] data) {
		o.write('$');
		u32(o, id);
		u32(o, data.length + 9);
		o.write(data, 0, data.length);
	}

	/** A .brm (UmdBook's layout) whose LZMA stream (lc 3, lp 0, pb 2) codes every byte as a literal; size -1 is not used. */
	public static byte[] brm(String text, String title, String author) throws Exception {
		byte[] raw = text.getBytes("UTF-16LE");
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// Title and author each follow as a two-byte little-endian length and their UTF-8 bytes.
		o.write("BRM1".getBytes("US-ASCII"));
		for (String s : new String[] { title, author }) {
			byte[] b = s.getBytes("UTF-8");
			o.write(b.length);
			o.write(b.length >>> 8);
			o.write(b);
		}
		// LZMA properties byte (pb * 5 + lp) * 9 + lc = (2 * 5 + 0) * 9 + 3 = 93 = 0x5D, then a 64
		// KiB dictionary.
		o.write(0x5D);
		u32(o, 1 << 16);
		// The 8-byte uncompressed size is written as its low and high u32 halves.
		u32(o, raw.length);
		u32(o, 0);
		new LiteralEncoder(o).encode(raw);
		return o.toByteArray();
	}

	/** The LZMA range coder, literals only. */
	static final class LiteralEncoder {
		/**
		 * Output shared with brm; the coded bytes follow the header written there.
		 */
		final ByteArrayOutputStream out;
		long low;
		/**
		 * range -1 is 0xFFFFFFFF read as unsigned; cacheSize 1 with cache 0 makes the first byte
		 * written a 0.
		 */
		int range = -1, cache, cacheSize = 1;
		/**
		 * Probabilities are 11-bit, and 1024 is even odds. Every symbol is a literal, so the coder
		 * state stays 0 and isMatch needs only the four position states of pb 2. lc 3 gives 8
		 * literal tables of 0x300.
		 */
		short[] isMatch = new short[4], literals = new short[0x300 * 8];

		LiteralEncoder(ByteArrayOutputStream out) {
			this.out = out;
			java.util.Arrays.fill(isMatch, (short) 1024);
			java.util.Arrays.fill(literals, (short) 1024);
		}

		void encode(byte[] data) {
			int prev = 0;
			for (int i = 0; i < data.length; i++) {
				bit(isMatch, i & 3, 0);
				// The previous byte's top 3 bits choose the literal table. ctx walks a bit tree
				// from 1, so after 8 bits it has passed through nodes 1..255.
				int base = 0x300 * (prev >>> 5), ctx = 1;
				for (int k = 7; k >= 0; k--) {
					int b = (data[i] >> k) & 1;
					bit(literals, base + ctx, b);
					ctx = (ctx << 1) | b;
				}
				prev = data[i] & 0xFF;
			}
			// Five shifts flush low and the cached bytes, so the decoder can read the last
			// symbols.
			for (int i = 0; i < 5; i++)
				shiftLow();
		}

		void bit(short[] probs, int i, int b) {
			// range is treated as unsigned, so >>> is needed; bound splits it in proportion to the
			// chance of a 0.
			int prob = probs[i], bound = (range >>> 11) * prob;
			if (b == 0) {
				range = bound;
				probs[i] = (short) (prob + ((2048 - prob) >>> 5));
			} else {
				// bound is masked so that a value above 2^31 adds as unsigned. A carry lands in
				// bit 32 of low.
				low += bound & 0xFFFFFFFFL;
				range -= bound;
				probs[i] = (short) (prob - (prob >>> 5));
			}
			// Once the top byte is empty the range is widened by 8 bits, and one byte of low goes
			// to shiftLow.
			if ((range & 0xFF000000) == 0) {
				range <<= 8;
				shiftLow();
			}
		}

		void shiftLow() {
			int hi = (int) (low >>> 32);
			// A byte can be written only when a carry is known (hi != 0) or low's top byte can no
			// longer carry. Otherwise it stays pending and cacheSize grows.
			if (hi != 0 || low < 0xFF000000L) {
				int temp = cache;
				do {
					// The cached byte gets the carry, and each pending 0xFF byte becomes 0x00 when
					// there is a carry, since write keeps the low 8 bits of 0x100.
					out.write(temp + hi);
					temp = 0xFF;
				} while (--cacheSize != 0);
				cache = ((int) low) >>> 24;
			}
			cacheSize++;
			// Drops the top byte just moved to cache and shifts the rest up, keeping low within 32
			// bits.
			low = (low & 0xFFFFFF) << 8;
		}
	}

	/** Opens the book as the library does: the file is added to the library, its record goes in "bkintro". */
	static ActivityController<LocalBookReader> open(File f, int bacType) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BookLibrary lib = new BookLibrary(app);
		lib.addFile(f.getPath(), app);
		Intent i = new Intent(app, LocalBookReader.class);
		i.putExtra("bkintro", lib.findBook(f.getPath()).toBundle());
		i.putExtra("bacType", bacType);
		// setup() runs the activity through create, start and resume; the 700 ms idle lets the
		// book's first block load and post back.
		ActivityController<LocalBookReader> c = Robolectric.buildActivity(LocalBookReader.class, i).setup();
		idle(700);
		return c;
	}

	/** Lets real time pass while the main looper runs what the app's threads posted. */
	static void idle(long ms) throws Exception {
		// Wall-clock time rather than looper time, because the app's worker threads run in real
		// time.
		long end = System.currentTimeMillis() + ms;
		do {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		// A last pass runs anything posted during the final sleep.
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the page turner to move the page and come to rest (at most 8 s; a fling may start up to 5 s late when the page turner misses its wake-up). */
	static void settle(PageView v) throws Exception {
		float last = v.pageLayout.scrollOffset;
		boolean moved = false;
		// Gives up after 80 rounds of 100 ms. Once the offset has moved it ends after 4 still
		// rounds, and if it never moved it waits 60 rounds (6 s) for a late start.
		for (int still = 0, i = 0; i < 80 && still < (moved ? 4 : 60); i++) {
			idle(100);
			moved |= v.pageLayout.scrollOffset != last;
			still = v.pageLayout.scrollOffset == last ? still + 1 : 0;
			last = v.pageLayout.scrollOffset;
		}
	}

	static void key(LocalBookReader r, int code) {
		r.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		r.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** A touch gesture through the points given (x, y pairs), dt ms apart. */
	static void touch(View v, long dt, float... xy) {
		long down = SystemClock.uptimeMillis();
		int n = xy.length / 2;
		for (int i = 0; i < n; i++) {
			// The first point is DOWN and the last is UP; one point alone sends only DOWN, and an
			// odd trailing value is ignored.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(down, down + i * dt, action, xy[2 * i], xy[2 * i + 1], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** The book position of the top line (as buildRecord takes it). */
	static long top(LocalBookReader r) {
		PageView v = r.bookView;
		Chapter c = v.pageContent.curPage;
		int idx = Math.min((int) (v.pageLayout.scrollOffset / v.pageLayout.lineHeight), c.lines.length - 1);
		// Block start plus the characters counted from the block's startIndex up to that line, as
		// counted by countChars.
		return c.startPos + r.countChars(c.chars, c.startIndex, c.lines[idx].start);
	}

	/** The text of the lines shown on the screen. */
	static String shown(LocalBookReader r) {
		PageView v = r.bookView;
		Chapter c = v.pageContent.curPage;
		StringBuilder sb = new StringBuilder();
		int first = (int) (v.pageLayout.scrollOffset / v.pageLayout.lineHeight);
		// Whole lines that fit the page; lines before 0 or past the block's end are skipped.
		int n = v.pageLayout.pageBounds.height() / v.pageLayout.lineHeight;
		for (int i = Math.max(first, 0); i < Math.min(first + n, c.lines.length); i++)
			sb.append(c.chars, c.lines[i].start, c.lines[i].length);
		return sb.toString();
	}

	/** Line by line with DPAD through the book until it stops moving; returns the text of each line that came to the top. */
	static List<String> walk(LocalBookReader r, int key) throws Exception {
		List<String> seen = new ArrayList<>();
		Chapter last = null;
		long at = -1;
		// stuck is never reset, so three presses in all that leave the top unmoved end the walk.
		for (int stuck = 0; stuck < 3;) {
			// Compared by identity: a new Chapter object means the reader moved into another
			// block.
			if (r.bookView.pageContent.curPage != last) {
				idle(700); // a reader's pace at a block change: the loader's neighbours come in
				last = r.bookView.pageContent.curPage;
			}
			long p = top(r);
			if (p == at)
				stuck++;
			else {
				PageView v = r.bookView;
				// Same line choice as top, read from the block just seen.
				int idx = Math.min((int) (v.pageLayout.scrollOffset / v.pageLayout.lineHeight), last.lines.length - 1);
				seen.add(new String(last.chars, last.lines[idx].start, last.lines[idx].length));
				at = p;
			}
			key(r, key);
		}
		return seen;
	}

	static String strip(String s) {
		// Removes whitespace and U+FEFF so that line breaks, indents and blank lines do not matter
		// when texts are compared.
		return s.replaceAll("\\s|\uFEFF", "");
	}
}
