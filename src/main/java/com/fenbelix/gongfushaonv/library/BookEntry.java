package com.fenbelix.gongfushaonv.library;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.fenbelix.gongfushaonv.book.BookInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Library record for one book. The JSON and Bundle forms use the same short keys, and library.json
 * is read back with them, so a key renamed in one place stops old data from loading.
 */
public final class BookEntry extends BookInfo {

	public String coverPath; // cover filename

	public BookEntry() {
		super();
	}

	/**
	 * bi.filePath must be non-null. The path is lowercased before anything else, so stored paths
	 * are always lowercase here.
	 */
	public BookEntry(BookInfo bi) {
		super();
		this.filePath = bi.filePath;
		/** 修改文件路径和文件名均为 小写 **/
		this.filePath = this.filePath.toLowerCase();
		this.title = bi.title;

		// save cover
		
		if (bi.cover != null)
			try {
				File coverDir = new File("/sdcard/byread/.c");
				if (!coverDir.exists()) {
					coverDir.mkdirs();
					File f = new File("/sdcard/byread/.c/.nomedia");
					f.mkdirs();
				}
				// When the base name differs from author, the path is rebuilt with author as base
				// name, keeping directory and extension. For example, "/sdcard/byread/x.umd" with
				// author "abc" becomes "/sdcard/byread/abc.umd". This happens only when a cover
				// exists.
				String filename = this.filePath.substring(this.filePath.lastIndexOf("/") + 1, this.filePath.lastIndexOf("."));
				if (!filename.equals(bi.author))
					this.filePath = this.filePath.substring(0, this.filePath.lastIndexOf("/") + 1) + bi.author + this.filePath.substring(this.filePath.lastIndexOf("."));
				// Slashes become underscores to form a flat cover name, e.g.
				// "/sdcard/byread/.c/_sdcard_byread_abc.umd".
				String coverFile = "/sdcard/byread/.c/"+this.filePath.replace("/", "_");
				FileOutputStream out = new FileOutputStream(coverFile,false);
				bi.cover.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				this.coverPath = "/sdcard/byread/.c/"+this.filePath.replace("/", "_");// cover filename
			} catch (Exception e) {
				e.printStackTrace();
			}
		else
			this.coverPath = "";
		
		this.author = bi.author;
		this.size = bi.size;
		this.chapterCount = bi.chapterCount;
		this.pageCount = bi.pageCount;
		this.lastModified = bi.lastModified;
		this.version = bi.version;
		this.wordCount = bi.wordCount;
	}

	/**
	 * Fields are read in order. A missing key stops parsing there, so later fields keep their
	 * defaults and version stays 0.
	 */
	public BookEntry(String json) {
		super();
		this.version = 0;
		try {
			JSONObject book = new JSONObject(json);
			this.filePath = book.getString("u");
			this.title = book.getString("a");
			this.coverPath = book.getString("c");

			this.author = book.getString("n");
			this.size = book.getLong("ps");
			this.chapterCount = book.getInt("b");
			this.pageCount = book.getInt("f");
			this.lastModified = book.getLong("l");
			this.version = book.getInt("p");
			this.wordCount = book.getInt("s");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null title, coverPath and author are replaced with "" on this object itself, so serializing
	 * changes the entry. filePath gets no default.
	 */
	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		if (this.title == null) {
			this.title = "";
		}
		if (this.coverPath == null) {
			this.coverPath = "";
		}
		if (this.author == null) {
			this.author = "";
		}
		try {
			json.put("u", this.filePath);
			json.put("a", this.title);
			json.put("c", this.coverPath);

			json.put("n", this.author);
			json.put("ps", this.size);
			json.put("b", this.chapterCount);
			json.put("f", this.pageCount);
			json.put("l", this.lastModified);
			json.put("p", this.version);
			json.put("s", this.wordCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
    /**
     * Absent keys give null strings and zero numbers.
     */
    public BookEntry(Bundle b){
		this();

		this.filePath = b.getString("u");
		this.title = b.getString("a");
		this.coverPath = b.getString("c");

		this.author = b.getString("n");
		this.size = b.getLong("ps");
		this.chapterCount = b.getInt("b");
		this.pageCount = b.getInt("f");
		this.lastModified = b.getLong("l");
		this.version = b.getInt("p");
		this.wordCount = b.getInt("s");

    }

	public final Bundle toBundle() {
		Bundle b=new Bundle();
		b.putString("u", this.filePath);
		b.putString("a", this.title);
		b.putString("c", this.coverPath);

		b.putString("n", this.author);
		b.putLong("ps", this.size);
		b.putInt("b", this.chapterCount);
		b.putInt("f", this.pageCount);
		b.putLong("l", this.lastModified);
		b.putInt("p", this.version);
		b.putInt("s", this.wordCount);
		return b;
	}
	
	@Override
	public final String toString() {
		return this.toJson().toString();
	}

}
