/*
 * Opens TextPageProvider directly on files written through Books.write and checks its encoding
 * guess and its reads. Positions and page counts are byte offsets into the file, while the
 * returned Chapter holds decoded chars. Each read's chars are measured back into bytes with
 * countChars to find where the next read starts. The tests check that this chain rebuilds the
 * file's text exactly.
 */
package com.fenbelix.gongfushaonv.umd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.reader.Books;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TextPageProvider: the encoding detected, positions in bytes, and reading through its 200 KB windows. */
@RunWith(RobolectricTestRunner.class)
public class TxtEncodingTest {
	@Before
	public void setUp() throws Exception {
		AppHost.install();
	}

	static TextPageProvider open(String name, byte[] data) throws Exception {
		TextPageProvider t = new TextPageProvider();
		OpenParams p = new OpenParams();
		p.path = Books.write(name, data).getPath();
		t.open(p);
		return t;
	}

	/** BOMs give 8, 15, 16; without one, UTF-8, GBK and mixed UTF-16 text are told apart by the first bytes. Each book keeps its own. */
	@Test
	public void detectsEncodings() throws Exception {
		String s = Books.text(3);
		// Each row holds the charset, a prefix (U+FEFF for a BOM, or nothing) and the value the
		// encoding field must take.
		Object[][] cases = { { "UTF-8", "\uFEFF", 8 }, { "UTF-16LE", "\uFEFF", 15 }, { "UTF-16BE", "\uFEFF", 16 },
				{ "UTF-8", "", 8 }, { "GBK", "", 4 }, { "UTF-16LE", "", 15 }, { "UTF-16BE", "", 16 } };
		TextPageProvider[] open = new TextPageProvider[cases.length];
		for (int i = 0; i < cases.length; i++) {
			byte[] data = (cases[i][1] + s).getBytes((String) cases[i][0]);
			open[i] = open("enc" + i + ".txt", data);
			assertEquals(cases[i][0] + " " + cases[i][1].equals(""), cases[i][2], open[i].encoding);
		}
		for (int i = 0; i < cases.length; i++) {
			// Reading the whole byte length must give the text back with its U+FEFF still in it,
			// and measuring those chars must give that byte length again.
			Chapter c = open[i].readChars(0, open[i].getPageCount());
			assertEquals(cases[i][1] + s, new String(c.chars));
			assertEquals(open[i].getPageCount(), open[i].countChars(c.chars, 0, c.chars.length));
		}
		assertEquals("你好，世界", new String(open("tiny.txt", "你好，世界".getBytes("UTF-8")).readChars(0, 15).chars));
	}

	/** A book over two windows reads the same forward and backward from any char boundary. */
	@Test
	public void readsAcrossWindowsBothWays() throws Exception {
		String s = Books.text(2000);
		for (String enc : new String[] { "UTF-8", "GBK" }) {
			TextPageProvider t = open("big-" + enc + ".txt", s.replace("\n", "\r\n").getBytes(enc));
			StringBuilder fw = new StringBuilder();
			int[] starts = new int[200];
			int n = 0;
			for (int pos = 0; pos < t.getPageCount(); n++) {
				// Reads at most 20480 bytes at a time. Each read must start exactly where the last
				// one's chars end, so no window seam splits or drops a character.
				Chapter c = t.readChars(pos, Math.min(20480, t.getPageCount() - pos));
				assertEquals(pos, c.start);
				starts[n] = pos;
				fw.append(c.chars);
				pos += t.countChars(c.chars, 0, c.chars.length);
			}
			assertEquals(s.replace("\n", "\r\n"), fw.toString());
			StringBuilder bw = new StringBuilder();
			// Going backward, each recorded span is read again, last to first, and prepended; the
			// page count closes the final span.
			for (int i = n - 1; i >= 0; i--)
				bw.insert(0, t.readChars(starts[i], (i + 1 < n ? starts[i + 1] : t.getPageCount()) - starts[i]).chars);
			assertEquals(fw.toString(), bw.toString());
		}
	}

	/** A GBK read that starts on the second byte of a char begins at the next char, and its position says so; the file's start is read whole. */
	@Test
	public void gbkReadFromMidCharStartsAtTheNextChar() throws Exception {
		String s = Books.text(4000);
		byte[] data = s.getBytes("GBK");
		int at = s.substring(0, s.indexOf('玄', 150000)).getBytes("GBK").length; // 玄 is D0 FE, over 200 KB in
		Chapter c = open("mid.txt", data).readChars(at + 1, 20480);
		// Starting one byte inside the character, the read moves forward to at + 2 and reports
		// that as its start.
		assertEquals(at + 2, c.start);
		// 400 bytes from the reported start cover well over the first 100 chars, since a GBK char
		// takes at most 2 bytes.
		assertTrue(new String(data, c.start, 400, "GBK").startsWith(new String(c.chars, 0, 100)));
		// the file's start is no split char, though a GBK-only 們 makes its first line no GB segment
		c = open("first.txt", ("天地玄黄宇宙洪荒日月盈昃辰宿列們\n" + s).getBytes("GBK")).readChars(0, 2000);
		assertTrue(new String(c.chars).startsWith("天地玄黄宇宙洪荒日月盈昃辰宿列"));
	}
}
