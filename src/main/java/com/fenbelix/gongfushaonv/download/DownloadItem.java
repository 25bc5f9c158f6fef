/*
 * A serializable value object passed between screens and mirrored to a DownloadList row. Its only
 * behaviour is stamping id. Fields left unset default to null or 0, so callers such as
 * WebDownloadListener and VipBookItemClickListener fill in what they need.
 */
package com.fenbelix.gongfushaonv.download;

import java.io.Serializable;

/**
 * One book download, stored as a row of table DownloadList (column names in the comments). It is
 * passed to DownloadActivity as the "new" extra.
 */
public class DownloadItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id; // id: the row key, set when the item is created
	public String name; // bookName: file name without extension
	public String author; // bookAuthor
	public String extension; // bookType: txt, umd or brm
	public int size; // bookSize: total bytes
	public int progress; // bookPos: bytes downloaded
	public String url; // bookUrl
	public String filePath; // bookPath
	public String coverPath; // bookImgPath
	public int state; // downloadState: 1 running, 2 paused, 3 done, 4 error
	public int connected; // isDown
	public int isLook; // isLook

	// set by the callers, not stored
	public int position;
	public int chapterIndex;
	public int index;
	public int category;
	public int bookSource;
	public int downloadType;
	public int mode;

	public DownloadItem() {
		// id is the creation time in milliseconds, as decimal text.
		id = String.valueOf(System.currentTimeMillis());
	}
}
