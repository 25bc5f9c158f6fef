/*
 * Defines the schema of the app's SQLite file and creates or rebuilds its four tables when
 * SQLiteOpenHelper calls back. The three mark tables share one column list and the download table
 * has its own, so the SQL in BookStore must use exactly these column names.
 */
package com.fenbelix.gongfushaonv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Each entry is a column name and its declared type, copied unchanged into the CREATE
	 * statement.
	 */
	public final String downloadColumns[] = { "id String",
			"bookName String", "bookAuthor String", "bookType String",
			"bookSize int", "bookPos int", "bookUrl String", "bookPath String",
			"bookImgPath String", "downloadState int", "isDown int", "isLook int" };

	public final String bookTableColumns[] = { "bookID String",
			"pageStartPos long", "beginIndex int", "tagColor int",
			"cStartLines int", "cEndPos long", "percentStr String",
			"content String", "title String", "editDateStr String",
			"comment String", "bookUrl String", "onlineMarkUrl String",
			"bookName String", "bookAuthor String", "cStartPos long" };

	private static String dropTableSql(String table) {
		StringBuffer sql = new StringBuffer();
		sql.setLength(0);
		sql.append("DROP TABLE IF EXISTS ").append(table);
		return new String(sql);
	}

	/**
	 * Joins the columns with commas: table T with {"a int","b long"} gives CREATE TABLE IF NOT
	 * EXISTS T (a int,b long).
	 */
	private static String createTableSql(String table, String[] cols) {
		StringBuffer sql = new StringBuffer();
		sql.setLength(0);
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append(table);
		sql.append(" (");
		for (int i = 0; i < cols.length; i++) {
			sql.append(cols[i]);
			if (i < cols.length - 1) {
				sql.append(",");
			}
		}
		sql.append(")");
		return new String(sql);
	}

	public DatabaseHelper(Context context) {
		// Uses the database file byRead.db at schema version 2, and raising the version triggers
		// onUpgrade.
		super(context, "byRead.db", null, 2);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL(createTableSql("BookMarks", bookTableColumns));
		db.execSQL(createTableSql("BookComment", bookTableColumns));
		db.execSQL(createTableSql("BookChapter", bookTableColumns));
		db.execSQL(createTableSql("DownloadList", downloadColumns));
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops every table and recreates it empty, so all stored marks and
		// downloads are lost.
		db.execSQL(dropTableSql("BookMarks"));
		db.execSQL(dropTableSql("BookComment"));
		db.execSQL(dropTableSql("BookChapter"));
		db.execSQL(dropTableSql("DownloadList"));
		onCreate(db);
	}
}
