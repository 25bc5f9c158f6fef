package com.fenbelix.gongfushaonv.book;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Metadata holder. BookParserFactory.parseBook fills only title, author, cover, filePath and
 * publisher.
 */
public class BookInfo implements Serializable {

	// 书籍版本号
	public int version;
	// 书籍文件的路径
	public String filePath;
	// 书籍标题
	public String title;
	// 书籍作者
	public String author;
	// 书籍发布者
	public String publisher;
	// 书籍文件大小
	public long size;
	// 修改时间
	public long lastModified;
	// 书籍封面
	public Bitmap cover;
	// 书籍字数
	public int wordCount;
	// 章节数
	public int chapterCount;
	public int pageCount;
}
