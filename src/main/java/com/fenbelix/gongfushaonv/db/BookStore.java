/*
 * Stores reading marks and download records in the SQLite database opened through DatabaseHelper,
 * and maps rows to BookMark and DownloadItem objects field by field. One shared instance holds the
 * helper. Every method opens the database, runs one statement and closes it again, so no
 * connection stays open between calls. The caller passes the table name, which is pasted into the
 * SQL, so it must be a table DatabaseHelper creates: BookMarks, BookComment or BookChapter for
 * marks, or DownloadList for downloads.
 */
package com.fenbelix.gongfushaonv.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.download.DownloadItem;

import java.util.Vector;

public final class BookStore {
	private DatabaseHelper dbHelper = null;
	private static BookStore instance = null;

	private BookStore(Context context) {
		instance = this;
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * The Context from the first call builds the helper, and contexts passed on later calls are
	 * ignored.
	 */
	public static BookStore getInstance(Context context) {
		if (instance == null) {
			instance = new BookStore(context);
		}
		return instance;
	}

	/**
	 * Values are bound by position, so each value must line up with its column: bm.chapter lands
	 * in beginIndex and bm.endOffset in cStartPos. This always returns 0, and a failing statement
	 * throws instead.
	 */
	public int insertBookMark(BookMark bm, String table) {
		SQLiteDatabase db;
		db = dbHelper.getWritableDatabase();
		db
				.execSQL(
						"insert into "
								+ table
								+ " (bookID,pageStartPos,beginIndex,tagColor,cStartLines,"
								+ "cEndPos,percentStr,content,title,editDateStr,comment,"
								+ "bookUrl,onlineMarkUrl,bookName,bookAuthor,cStartPos) "
								+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { bm.id, bm.position, bm.chapter,
								bm.startIndex, bm.endIndex, bm.startOffset,
								bm.percent, bm.text, bm.chapterTitle, bm.date,
								bm.note, bm.bookId, bm.label, bm.bookTitle,
								bm.author, bm.endOffset });
		db.close();
		return 0;
	}

	/**
	 * With a non-empty bookUrl this returns every mark of that book. With null or empty it returns
	 * one row per distinct bookUrl. Only isAsc false adds an ORDER BY (bookID descending), so the
	 * ascending branches leave the order to SQLite.
	 */
	public Vector queryBookMarks(String table, String bookUrl, boolean isAsc) {
		Vector bookMarkList = new Vector();
		Cursor c = null;
		SQLiteDatabase db;

		db = dbHelper.getReadableDatabase();

		if (bookUrl != null && !bookUrl.equals("")) {
			if (isAsc) {
				c = db.rawQuery("SELECT * FROM " + table + " where bookUrl=?",
						new String[] { bookUrl });
			} else {
				c = db.rawQuery("SELECT * FROM " + table
						+ " where bookUrl=? ORDER BY bookID DESC",
						new String[] { bookUrl });
			}
		} else {
			if (isAsc) {
				c = db.rawQuery("SELECT * FROM " + table
						+ " GROUP BY bookUrl", null);
			} else {
				c = db.rawQuery("SELECT * FROM " + table
						+ " GROUP BY bookUrl ORDER BY bookID DESC", null);
			}
		}

		// Columns are looked up by name, but each name-to-field pair must match insertBookMark and
		// updateBookMark; for example, tagColor holds startIndex.
		while (c.moveToNext()) {
			BookMark bm = new BookMark();
			bm.id = c.getString(c.getColumnIndex("bookID"));
			bm.position = c.getLong(c.getColumnIndex("pageStartPos"));
			bm.chapter = c.getInt(c.getColumnIndex("beginIndex"));
			bm.startIndex = c.getInt(c.getColumnIndex("tagColor"));
			bm.endIndex = c.getInt(c.getColumnIndex("cStartLines"));
			bm.startOffset = c.getLong(c.getColumnIndex("cEndPos"));
			bm.percent = c.getString(c.getColumnIndex("percentStr"));
			bm.text = c.getString(c.getColumnIndex("content"));
			bm.chapterTitle = c.getString(c.getColumnIndex("title"));
			bm.date = c.getString(c.getColumnIndex("editDateStr"));
			bm.note = c.getString(c.getColumnIndex("comment"));
			bm.bookId = c.getString(c.getColumnIndex("bookUrl"));
			bm.label = c.getString(c.getColumnIndex("onlineMarkUrl"));
			bm.bookTitle = c.getString(c.getColumnIndex("bookName"));
			bm.author = c.getString(c.getColumnIndex("bookAuthor"));
			bm.endOffset = c.getLong(c.getColumnIndex("cStartPos"));
			bookMarkList.addElement(bm);
		}

		c.close();
		db.close();
		return bookMarkList;
	}

	/**
	 * Returns every download row with the highest id first. DISTINCT drops rows that are identical
	 * in every column.
	 */
	public Vector queryDownloads(String table) {
		Vector list = new Vector();
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT DISTINCT * FROM " + table
				+ " ORDER BY id DESC", null);

		while (c.moveToNext()) {
			DownloadItem item = new DownloadItem();
			item.id = c.getString(c.getColumnIndex("id"));
			item.name = c.getString(c.getColumnIndex("bookName"));
			item.author = c.getString(c.getColumnIndex("bookAuthor"));
			item.extension = c.getString(c.getColumnIndex("bookType"));
			item.size = c.getInt(c.getColumnIndex("bookSize"));
			item.progress = c.getInt(c.getColumnIndex("bookPos"));
			item.url = c.getString(c.getColumnIndex("bookUrl"));
			item.filePath = c.getString(c.getColumnIndex("bookPath"));
			item.coverPath = c.getString(c.getColumnIndex("bookImgPath"));
			item.state = c.getInt(c.getColumnIndex("downloadState"));
			item.connected = c.getInt(c.getColumnIndex("isDown"));
			item.isLook = c.getInt(c.getColumnIndex("isLook"));
			list.addElement(item);
		}

		c.close();
		db.close();
		return list;
	}

	/**
	 * Only bm.id is read, and every row with that bookID is removed.
	 */
	public int deleteBookMark(BookMark bm, String table) {
		SQLiteDatabase db;
		db = dbHelper.getWritableDatabase();
		db.execSQL("delete from " + table + " where bookID=?",
				new Object[] { bm.id });
		db.close();
		return 0;
	}
	
	/**
	 * Removes all marks of one book, matched on the bookUrl column, which holds BookMark.bookId.
	 */
	public int deleteBookMarksById(String bookUrl, String table) {
		SQLiteDatabase db;
		db = dbHelper.getWritableDatabase();
		db.execSQL("delete from " + table + " where bookUrl=?",
				new Object[] { bookUrl });
		db.close();
		return 0;
	}

	/**
	 * Returns 1 on success, even if no row had that id, and -1 if opening or deleting throws; the
	 * exception is printed, not rethrown.
	 */
	public int deleteDownload(DownloadItem item, String table) {
		int ret = 1;
		try {
			SQLiteDatabase db;
			db = dbHelper.getWritableDatabase();
			db.execSQL("delete from " + table + " where id=?",
					new Object[] { item.id });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

	/**
	 * Counts by loading the matching rows and reading the cursor size, so an unknown url gives 0.
	 */
	public int countByUrl(String table, String url) {
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM " + table + " where bookUrl=?",
				new String[] { url });
		int count = c.getCount();
		c.close();
		db.close();
		return count;
	}

	/**
	 * bm.id comes last because it fills the where clause. Every other column is overwritten,
	 * including with null from unset String fields.
	 */
	public int updateBookMark(BookMark bm, String table) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db
				.execSQL(
						"update "
								+ table
								+ " set "
								+ "pageStartPos=?,beginIndex=?,tagColor=?,cStartLines=?,cEndPos=?,"
								+ "percentStr=?,content=?,title=?,editDateStr=?,comment=?,"
								+ "bookUrl=?,onlineMarkUrl=?,bookName=?,bookAuthor=?,cStartPos=? "
								+ "where bookID=?",
						new Object[] { bm.position, bm.chapter, bm.startIndex,
								bm.endIndex, bm.startOffset, bm.percent,
								bm.text, bm.chapterTitle, bm.date, bm.note,
								bm.bookId, bm.label, bm.bookTitle, bm.author,
								bm.endOffset, bm.id });
		db.close();
		return 0;
	}

	/**
	 * The schema has no unique id, so inserting an existing id adds a second row; the return
	 * convention is the same as deleteDownload.
	 */
	public int insertDownload(DownloadItem item, String table) {
		int ret = 1;
		try {
			SQLiteDatabase db;
			db = dbHelper.getWritableDatabase();
			db
					.execSQL(
							"insert into "
									+ table
									+ " (id,bookName,bookAuthor,bookType,bookSize,bookPos,"
									+ "bookUrl,bookPath,bookImgPath,downloadState,isDown,isLook) "
									+ "values (?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { item.id, item.name,
									item.author, item.extension,
									item.size, item.progress, item.url,
									item.filePath, item.coverPath,
									item.state, item.connected,
									item.isLook });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

	public int updateDownload(DownloadItem item, String table) {
		int ret = 1;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db
					.execSQL(
							"update "
									+ table
									+ " set "
									+ "bookName=?,bookAuthor=?,bookType=?,bookSize=?,bookPos=?,"
									+ "bookUrl=?,bookPath=?,bookImgPath=?,downloadState=?,isDown=?,isLook=? "
									+ "where id=?",
							new Object[] { item.name, item.author,
									item.extension, item.size, item.progress,
									item.url, item.filePath,
									item.coverPath, item.state,
									item.connected, item.isLook, item.id });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}
}
