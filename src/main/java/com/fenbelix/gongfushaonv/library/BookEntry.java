/*
 * Holds one library record: the BookInfo fields plus the path of a saved cover image. When built
 * from a parsed BookInfo, it writes the cover bitmap as a JPEG under /sdcard/byread/.c. It
 * converts to and from a JSONObject and a Bundle using the same short keys, so toString output can
 * be passed back to the String constructor.
 */
package com.fenbelix.gongfushaonv.library;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.fenbelix.gongfushaonv.book.BookInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class BookEntry extends BookInfo {

	/**
	 * Stays null if writing the cover fails, while an entry whose BookInfo has no cover gets an
	 * empty string.
	 */
	public String coverPath; // cover filename

	public BookEntry() {
		super();
	}

	/**
	 * bi.filePath must be non-null. The real path is kept for file access; BookLibrary lowercases
	 * only its map key.
	 */
	public BookEntry(BookInfo bi) {
		super();
		this.filePath = bi.filePath;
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
				// Slashes in the book path become underscores, so /sdcard/byread/a.umd maps to
				// /sdcard/byread/.c/_sdcard_byread_a.umd, and an existing file of that name is
				// overwritten.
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
		
		// These fields are copied whether or not the cover was saved, because an exception above
		// is only printed.
		this.author = bi.author;
		this.position = bi.position;
		this.startIndex = bi.startIndex;
		this.startOffset = bi.startOffset;
		this.lastReadTime = bi.lastReadTime;
		this.progress = bi.progress;
		this.status = bi.status;
	}

	/**
	 * Fields are read in order. A missing key stops parsing there, so later fields keep their
	 * defaults and progress stays 0.
	 */
	public BookEntry(String json) {
		super();
		this.progress = 0;
		try {
			JSONObject book = new JSONObject(json);
			this.filePath = book.getString("u");
			this.title = book.getString("a");
			this.coverPath = book.getString("c");

			this.author = book.getString("n");
			this.position = book.getLong("ps");
			this.startIndex = book.getInt("b");
			this.startOffset = book.getInt("f");
			this.lastReadTime = book.getLong("l");
			this.progress = book.getInt("p");
			this.status = book.getInt("s");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null title, cover path and author are replaced by empty strings on the entry itself, so
	 * calling toJson or toString changes the object.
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
			json.put("ps", this.position);
			json.put("b", this.startIndex);
			json.put("f", this.startOffset);
			json.put("l", this.lastReadTime);
			json.put("p", this.progress);
			json.put("s", this.status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
    /**
     * Missing string keys give null and missing numeric keys give 0; the cover bitmap is neither
     * written by toBundle nor read here.
     */
    public BookEntry(Bundle b){
		this();

		this.filePath = b.getString("u");
		this.title = b.getString("a");
		this.coverPath = b.getString("c");

		this.author = b.getString("n");
		this.position = b.getLong("ps");
		this.startIndex = b.getInt("b");
		this.startOffset = b.getInt("f");
		this.lastReadTime = b.getLong("l");
		this.progress = b.getInt("p");
		this.status = b.getInt("s");

    }

	public final Bundle toBundle() {
		Bundle b=new Bundle();
		b.putString("u", this.filePath);
		b.putString("a", this.title);
		b.putString("c", this.coverPath);

		b.putString("n", this.author);
		b.putLong("ps", this.position);
		b.putInt("b", this.startIndex);
		b.putInt("f", this.startOffset);
		b.putLong("l", this.lastReadTime);
		b.putInt("p", this.progress);
		b.putInt("s", this.status);
		return b;
	}
	
	@Override
	public final String toString() {
		return this.toJson().toString();
	}

}
