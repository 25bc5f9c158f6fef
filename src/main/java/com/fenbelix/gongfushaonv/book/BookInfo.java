package com.fenbelix.gongfushaonv.book;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Metadata holder. BookParserFactory.parseBook fills only title, author, cover, filePath and
 * description.
 */
public class BookInfo implements Serializable {

	// 阅读进度 (progress × 100000)
	public int progress;
	// 书籍文件的路径
	public String filePath;
	// 书籍标题
	public String title;
	// 书籍作者
	public String author;
	// 书籍简介
	public String description;
	// 阅读位置: book position of the block start (Chapter.startPos)
	public long position;
	// 最后阅读时间
	public long lastReadTime;
	// 书籍封面
	public Bitmap cover;
	// 状态: 0 unread, 1 reading, 2 finished, 3 unreadable/removed
	public int status;
	// pixel remainder of the scroll (first int argument of loadChapterAt)
	public int startIndex;
	// char index of the top line from Chapter.startIndex (second int argument of loadChapterAt)
	public int startOffset;
	// a short snippet at the reading position; not persisted
	public String text;
}
