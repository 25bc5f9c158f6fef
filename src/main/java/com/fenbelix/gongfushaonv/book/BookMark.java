package com.fenbelix.gongfushaonv.book;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A note, bookmark, chapter entry or search hit. The same type is stored in the BookChapter,
 * BookComment and BookMarks tables.
 */
public final class BookMark implements Serializable {

	public int startIndex;
	public int endIndex;
	public String bookId;
	public String text;
	public String note;
	public long position;
	public String id;

	public String date;
	public int chapter;
	public String percent = "0.00";

	public String bookTitle;
	public String chapterTitle;
	public String author;
	public String label;
	public long startOffset;
	public long endOffset;

	private static long lastId;

	// The id is the creation time in milliseconds, moved past the last id given out, so marks
	// made in the same millisecond still get distinct ids.
	private static synchronized String newId() {
		long now = System.currentTimeMillis();
		lastId = now > lastId ? now : lastId + 1;
		return String.valueOf(lastId);
	}

	public BookMark() {
		id = newId();
	}

	public BookMark(long position, int chapter, String text, String percent,
			String bookId) {
		this.position = position;
		this.chapter = chapter;
		this.text = text;
		this.percent = percent;
		this.bookId = bookId;
		id = newId();
	}

	public BookMark(String percent, String text, String bookId) {
		// The date text follows the device's default locale.
		this.date = Calendar.getInstance().getTime().toLocaleString();
		this.chapter = 0;
		this.percent = percent;
		this.text = text;
		this.bookId = bookId;
		id = newId();
	}
}
