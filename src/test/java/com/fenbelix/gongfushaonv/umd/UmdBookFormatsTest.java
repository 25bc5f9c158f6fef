/*
 * Opens UmdParser and UmdBook straight on files from Books.umd and Books.brm and checks their
 * metadata, chapter list and text against what was written. For these formats the page count is
 * the text's char count. readAll chains readChars by countChars from position 0 to that count and
 * checks that each block starts where the last one ended.
 */
package com.fenbelix.gongfushaonv.umd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenbelix.gongfushaonv.AppHost;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.reader.Books;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/** The UMD and BRM parsers: tags, chapters, blocks, the LZMA round trip and broken files. */
@RunWith(RobolectricTestRunner.class)
public class UmdBookFormatsTest {
	static final String TEXT = Books.text(300);

	@Before
	public void setUp() throws Exception {
		AppHost.install();
	}

	static <B extends Book> B open(B book, File f) {
		OpenParams p = new OpenParams();
		p.path = f.getPath();
		book.open(p);
		return book;
	}

	/** Everything read block after block, as the reader chains them. */
	static String readAll(Book b) {
		StringBuilder sb = new StringBuilder();
		for (int pos = 0; pos < b.getPageCount();) {
			Chapter c = b.readChars(pos, Math.min(10240, b.getPageCount() - pos));
			assertEquals(pos, c.start);
			sb.append(c.chars);
			pos += b.countChars(c.chars, 0, c.chars.length);
		}
		return sb.toString();
	}

	/** Title, author and length tags; text across the zlib blocks; chapters placed so the title comes 2048 chars into the block. */
	@Test
	public void umdTagsBlocksAndChapters() throws Exception {
		// "很长" repeated 35 times makes a 75-char title, so a long title tag must be read whole.
		String title = "一个" + String.join("", java.util.Collections.nCopies(35, "很长")) + "的书名";
		UmdParser u = open(new UmdParser(), Books.write("tags.umd", Books.umd(TEXT, title, "某人", false)));
		assertEquals(title, u.getTitle());
		assertEquals("某人", u.getAuthor());
		assertTrue(u.getDescription().contains("作者：某人"));
		assertEquals(0, u.getChapterFlag());
		assertEquals(TEXT.length(), u.getPageCount());
		assertEquals(TEXT, readAll(u));
		assertEquals(TEXT.substring(16000, 17000), new String(u.readChars(16000, 1000).chars));
		BookMark[] chapters = u.getChapters();
		assertEquals(8, chapters.length);
		for (int i = 0; i < chapters.length; i++) {
			assertEquals("第" + (i + 1) + "章 标题", chapters[i].text);
			// The first chapter's offset is 0 and every later one's is 2048; position plus that
			// offset is where its title text starts.
			assertEquals(i == 0 ? 0 : 2048, chapters[i].chapter);
			assertTrue(new String(u.readChars((int) chapters[i].position + chapters[i].chapter, 10).chars).startsWith(chapters[i].text));
		}
		assertEquals(1, open(new UmdParser(), Books.write("pics.umd", Books.umd(TEXT, "画", "某人", true))).getChapterFlag());
		UmdParser plain = open(new UmdParser(), Books.write("plain.umd", Books.umd("没有章节的一本小书。", "小书", "某人", false)));
		assertEquals("没有章节的一本小书。", readAll(plain));
		// A book written without chapters still reports one chapter.
		assertEquals(1, plain.getChapters().length);
	}

	/** A BRM decodes through the LZMA decoder: one made here (known size) and the seeded R.raw.first (end marker); a cut or foreign one throws. */
	@Test
	public void brmRoundTrip() throws Exception {
		UmdBook b = open(new UmdBook(), Books.write("trip.brm", Books.brm(TEXT, "来回", "某人")));
		assertEquals("来回", b.getTitle());
		assertEquals("某人", b.getAuthor());
		assertEquals(TEXT, readAll(b));
		// Reading at the end gives null rather than an empty block.
		assertNull(b.readChars(TEXT.length(), 10));

		File first = new File("/sdcard/first-copy.brm");
		// The raw resource is copied to a file because books open from a path.
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.first)) {
			Files.copy(in, first.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		UmdBook seeded = open(new UmdBook(), first);
		assertEquals("流氓老师", seeded.getTitle());
		assertTrue(readAll(seeded).startsWith("流氓老师\n\n第一章"));

		byte[] data = Files.readAllBytes(first.toPath());
		// Half the file, and the file with its first 4 bytes replaced by "BRM2": opening either
		// must throw a RuntimeException.
		for (byte[] bad : new byte[][] { Arrays.copyOf(data, data.length / 2), Books.join("BRM2".getBytes(), Arrays.copyOfRange(data, 4, data.length)) })
			try {
				open(new UmdBook(), Books.write("bad.brm", bad));
				fail();
			} catch (RuntimeException expected) {
			}
	}
}
