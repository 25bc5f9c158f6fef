/*
 * Keeps one list of BookMark entries for one of six modes and mirrors changes into the book store.
 * Modes 1, 2 and 3 read and write the BookChapter, BookComment and BookMarks tables for one book.
 * Modes 4 and 5 list the comments or bookmarks of every book and allow only bulk removal. Mode 0
 * searches the reader's text blocks for a keyword on a background thread. Callers construct it
 * with a mode, call start, then add, update or remove entries. Results reach the UI through the
 * notes vector and the handler given to start, and the searching flag ties start, run and stop
 * together.
 */
package com.fenbelix.gongfushaonv.book;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenbelix.gongfushaonv.umd.Chapter;
import com.fenbelix.gongfushaonv.db.BookStore;
import com.fenbelix.gongfushaonv.reader.BookReader;

import java.io.Serializable;
import java.util.Vector;

public final class BookNoteManager implements Serializable, Runnable {

	private BookReader reader;
	private BookStore dbHelper;
	private Handler callbackHandler;
	/**
	 * True from the moment loadNotes starts a search thread until run ends; stop clears it to end
	 * the block loop early, and start refuses to begin while it is set.
	 */
	private boolean searching;

	// 0:搜索 1:章节 2:点评 3:书签 4:全部点评 5:全部书签
	private int mode;
	private String keyword;

	/**
	 * loadNotes replaces this whole vector, so a reference taken before a load does not see the
	 * new entries; toVector yields null for an empty chapter array.
	 */
	public Vector notes;
	/**
	 * A heading starts at a prefix char, has a suffix char within the next ten chars that is
	 * directly followed by a skip char, and ends at a later skip char; see buildExcerpts.
	 */
	private final char[] chapterPrefixChars = new char[] { '第' };
	private final char[] chapterSuffixChars = new char[] { '章', '节', '回',
			'卷', '集', '部', '品' };
	private final char[] skipChars = new char[] { '\r', '\n', '\u3000',
			'\ua1a1', ' ' };

	public BookNoteManager(Context context, int mode) {
		notes = new Vector();
		searching = false;
		this.mode = mode;
		// In modes 0, 1 and 3 the context must be a BookReader or the cast throws; modes 2, 4 and
		// 5 leave reader null, so they must not reach run or buildExcerpts.
		if (mode != 4 && mode != 5 && mode != 2) {
			this.reader = ((BookReader) context);
		}
		this.dbHelper = BookStore.getInstance(context);
	}

	/**
	 * Returns null, not an empty vector, for a null or empty array, and loadNotes treats that the
	 * same as having no chapters.
	 */
	private static Vector toVector(BookMark[] array) {
		if (array == null || array.length == 0) {
			return null;
		}
		Vector vector = new Vector();
		for (int i = 0; i < array.length; ++i) {
			vector.addElement(array[i]);
		}
		return vector;
	}

	/**
	 * Drops any entry with the same id and puts the new one first. Modes 4 and 5 return 1 and
	 * change nothing, and mode 0 only updates the list. In the table modes the stored row is
	 * deleted and then inserted, and the insert's result is returned.
	 */
	public int addNote(BookMark bookmark) {
		if (mode == 4 || mode == 5) {
			return 1;
		}

		// 先删除老的记录
		int index = -1;
		for (int i = 0; i < notes.size(); ++i) {
			if (((BookMark) notes.elementAt(i)).id.equals(bookmark.id)) {
				index = i;
				break;
			}
		}

		if (index >= 0) {
			notes.remove(index);
		}

		// 向数据库插入该记录
		int returnCode = 1;
		switch (mode) {
		case 1:
			dbHelper.deleteBookMark(bookmark, "BookChapter");
			returnCode = dbHelper.insertBookMark(bookmark, "BookChapter");
			break;
		case 2:
			dbHelper.deleteBookMark(bookmark, "BookComment");
			returnCode = dbHelper.insertBookMark(bookmark, "BookComment");
			break;
		case 3:
			dbHelper.deleteBookMark(bookmark, "BookMarks");
			returnCode = dbHelper.insertBookMark(bookmark, "BookMarks");
			break;
		case 0:
			returnCode = 1;
			break;
		default:
			returnCode = 1;
			break;
		}

		// 向点评和批注的集合中添加该记录
		notes.add(0, bookmark);
		return returnCode;
	}

	public void stop() {
		searching = false;
	}

	/**
	 * Modes 4 and 5 delete every stored row of the book from their table, then every mode drops
	 * that book's entries from the list.
	 */
	public void removeNotesFor(String bookId) {
		switch (mode) {
		case 4:
			dbHelper.deleteBookMarksById(bookId, "BookComment");
			break;
		case 5:
			dbHelper.deleteBookMarksById(bookId, "BookMarks");
			break;
		default:
			break;
		}

		for (int i = 0; i < notes.size(); ++i) {
			BookMark v = ((BookMark) notes.elementAt(i));
			if (v.bookId.equals(bookId)) {
				notes.removeElementAt(i);
				// Stepping i back after a removal keeps the element that shifted into slot i from
				// being skipped.
				--i;
			}
		}
	}

	/**
	 * Returns false while a search is running. In mode 0 the keyword is searched for, and
	 * loadNotes ignores bookId there.
	 */
	public boolean start(Handler callbackHandler, String keyword, String bookId) {
		if (searching) {
			return false;
		}
		// Handler and keyword are stored before the checks below, so a call rejected for a bad
		// keyword or bookId still replaces them.
		this.callbackHandler = callbackHandler;
		this.keyword = keyword;
		if (mode == 0 && (keyword == null || keyword.length() <= 0)) {
			return false;
		}
		// Every mode except 4 and 5 needs a non-empty bookId.
		if (mode != 4 && mode != 5 && (bookId == null || bookId.equals(""))) {
			return false;
		}
		loadNotes(bookId, true);
		return true;
	}

	/**
	 * Modes 4 and 5 return 1 and keep the entry. BookMark does not override equals, so
	 * removeElement drops this exact object from the list.
	 */
	public int removeNote(BookMark removeMe) {
		int returnCode = 1;
		if (mode == 4 || mode == 5) {
			returnCode = 1;
		} else {
			switch (mode) {
			case 1:
				returnCode = dbHelper.deleteBookMark(removeMe, "BookChapter");
				break;
			case 2:
				returnCode = dbHelper.deleteBookMark(removeMe, "BookComment");
				break;
			case 3:
				returnCode = dbHelper.deleteBookMark(removeMe, "BookMarks");
				break;
			case 0:
				returnCode = 1;
				break;
			default:
				returnCode = 1;
				break;
			}
			notes.removeElement(removeMe);
		}
		return returnCode;
	}

	public void reload(String bookId) {
		loadNotes(bookId, false);
	}

	/**
	 * Only the stored row changes and the list is left as is, so list and table agree only if the
	 * caller edited the object the list holds.
	 */
	public int updateNote(BookMark bookmark) {
		int returnCode = 1;
		if (mode == 4 || mode == 5) {
			returnCode = 1;
		} else {
			switch (mode) {
			case 1:
				returnCode = dbHelper.updateBookMark(bookmark, "BookChapter");
				break;
			case 2:
				returnCode = dbHelper.updateBookMark(bookmark, "BookComment");
				break;
			case 3:
				returnCode = dbHelper.updateBookMark(bookmark, "BookMarks");
				break;
			case 0:
				returnCode = 1;
				break;
			default:
				returnCode = 1;
				break;
			}
		}

		return returnCode;
	}

	/**
	 * Walks the reader's blocks in order, pausing 200 ms before each, and appends a BookMark for
	 * every place the keyword occurs. It sends message what 11 with the notes vector when the walk
	 * ends or stop clears searching, but not when an exception is thrown; searching is cleared
	 * either way.
	 */
	@Override
	public void run() {
		// 搜索本书
		Chapter chapter = reader.getNextPage(null);
		try {
			while (chapter != null && searching) {
				Thread.sleep(200L);
				Vector tempNotes = this.notes;
				// start rejects an empty keyword in mode 0, so chars has at least one element.
				char[] chars = keyword.toCharArray();

				// i stops at the last start index where the whole keyword fits; a block of 100
				// chars and a 3-char keyword gives a last i of 97.
				for (int i = 0; i <= chapter.chars.length - chars.length; ++i) {
					// 匹配
					if (chapter.chars[i] == chars[0]) {
						if (new String(chapter.chars, i, chars.length)
								.equals(keyword)) {
							// 匹配成功，增加结果
							String text = "";
							// The snippet is the keyword plus ten following chars when they exist,
							// otherwise the keyword up to the block end.
							if (i + chars.length + 10 <= chapter.chars.length) {
								// 搜索词后面的10个字
								text = new String(chapter.chars, i,
										chars.length + 10);
							} else {
								// 搜索词及后面的字
								text = new String(chapter.chars, i,
										chapter.chars.length - i);
							}

							// 获得从0到100的百分比数值(精确到小数点后两位)
							int charsRead = reader.countChars(chapter.chars,
									chapter.startIndex, i) + chapter.startPos;
							// Scales the book position to a percent and rounds to hundredths: 1234
							// chars read of 10000 gives 12.34, which is saved as "12.34%".
							float percent = Math.round((float) (charsRead * 100)
									/ reader.getPageCount() * 100) / 100.0F;
							// The mark stores the block start and the match offset counted from
							// the block's startIndex.
							tempNotes.addElement(new BookMark(
									chapter.startPos, i - chapter.startIndex, text,
									percent + "%", reader.bookId));
						}
					}
				}
				chapter = reader.getNextPage(chapter);
			}

			// 搜索结束，通知回到界面
			Message message = new Message();
			message.what = 11;
			message.obj = this.notes;
			callbackHandler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}

		searching = false;
	}

	/**
	 * startThread is true only from start. reload never builds excerpts or starts a search.
	 */
	private void loadNotes(String bookId, boolean startThread) {
		switch (mode) {
		// Chapter entries come first from the reader, then from the stored BookChapter rows, and
		// are rebuilt from the text only on start. An empty Message (what 0) then tells the
		// handler the list is ready.
		case 1:
			notes = toVector(reader.getChapters());
			if (notes == null || notes.size() == 0) {
				notes = dbHelper.queryBookMarks("BookChapter", bookId, true);
			}
			if ((notes == null || notes.size() == 0) && startThread) {
				notes = buildExcerpts();
				if (callbackHandler != null) {
					callbackHandler.sendMessage(new Message());
				}
			}
			break;
		case 2:
			notes = dbHelper.queryBookMarks("BookComment", bookId, false);
			break;
		case 4:
			// A null bookId loads every book's rows for the "all" modes.
			notes = dbHelper.queryBookMarks("BookComment", null, false);
			break;
		case 3:
			notes = dbHelper.queryBookMarks("BookMarks", bookId, false);
			break;
		case 5:
			notes = dbHelper.queryBookMarks("BookMarks", null, false);
			break;
		case 0:
			// This branch ignores startThread, so reload in mode 0 also clears the list and starts
			// a new search when none is running.
			if (!searching) {
				notes.removeAllElements();
				searching = true;
				new Thread(this).start();
			}
			break;
		}
	}

	private static boolean containsChar(char target, char[] data) {
		for (int i = 0; i < data.length; ++i) {
			if (target == data[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Scans every block for headings that fit the prefix, suffix and skip pattern and turns each
	 * into a chapter mark with its percent. Each mark also goes through addNote, which in mode 1
	 * stores it in BookChapter, and loadNotes then makes the returned vector the notes list.
	 */
	private Vector buildExcerpts() {
		Vector result = new Vector();
		Chapter chapter = reader.getNextPage(null);
		while (chapter != null) {
			int length = chapter.chars.length;
			for (int i = 0; i < length; ++i) {
				String text = ""; // 节点内容
				int index = 0;
				if (containsChar(chapter.chars[i], chapterPrefixChars)) {
					// “第”符出现，下面寻找“章”符
					index = i;
					// Looks at most ten chars past the prefix for a suffix char that is directly
					// followed by a skip char.
					int count = 10;
					while (count > 0) {
						--count;
						index += 1; // 下一个字
						if (index >= length) {
							break;
						}

						if (!containsChar(chapter.chars[index],
								chapterSuffixChars)
								|| index + 1 >= length
								|| !containsChar(chapter.chars[(index + 1)],
										skipChars)) {
							continue;
						}

						// 收集“第”后面的字
						int endSteps = 20;
						// From the suffix, tests every second char, up to 20 times, for the skip
						// char that ends the heading; the heading text runs from the prefix
						// through that char.
						while (endSteps > 0) {
							--endSteps;
							index += 2;
							if (index >= length) {
								count = 0;
								break;
							}
							if (containsChar(chapter.chars[index],
									skipChars)) {
								// 节点的最后一个字
								text = new String(chapter.chars, i, index - i
										+ 1);
								// Line breaks and ']' become spaces.
								text = text.replaceAll("\r", " ");
								text = text.replaceAll("\n", " ");
								text = text.replaceAll("]", " ");

								int charsRead = reader.countChars(
										chapter.chars, chapter.startIndex, i)
										+ chapter.startPos;
								float percent = (float) (charsRead * 100)
										/ (float) reader.getPageCount();
								// The first heading is always kept, and later ones only when more
								// than one percentage point past the last kept one: after 12.34%,
								// a heading at 13.0 is dropped and one at 13.5 is kept.
								if (result.size() == 0) {
									percent = Math.round(percent * 100);
									percent = percent / 100;
									result.addElement(new BookMark(
											chapter.startPos,
											i - chapter.startIndex, text, percent
													+ "%", reader.bookId));
								} else {
									float lastPercent = Float
											.parseFloat(((BookMark) result
													.elementAt(result.size() - 1)).percent
													.replaceAll("%", ""));

									// 两个章节的百分比相差1%以上才添加到章节列表中
									if (percent - lastPercent > 1) {
										percent = Math.round(percent * 100);
										percent = percent / 100;
										result.addElement(new BookMark(
												chapter.startPos, i
														- chapter.startIndex, text,
												percent + "%", reader.bookId));
									}
								}
								endSteps = 0;
								count = 0;
							}
						}

						break;
					}

					// Scanning resumes after the last char examined, so the heading's chars, or
					// the ten chars looked at after an unmatched prefix, are not tested again.
					i = index;
				}
			}
			chapter = reader.getNextPage(chapter);
		}
		// A book with no detected heading still gets one mark at position 0.
		if (result.size() == 0) {
			result.addElement(new BookMark(0, 0, "篇头", "0.0%", reader.bookId));
		}
		for (int i = 0; i < result.size(); ++i) {
			addNote((BookMark) result.elementAt(i));
		}
		return result;
	}

}
