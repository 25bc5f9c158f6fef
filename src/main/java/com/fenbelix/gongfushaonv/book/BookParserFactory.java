/*
 * Opens a local .txt, .brm or .umd file with the matching Book implementation and copies its
 * title, author, cover, description and path into a new BookInfo.
 */
package com.fenbelix.gongfushaonv.book;

import com.fenbelix.gongfushaonv.umd.Book;
import com.fenbelix.gongfushaonv.umd.OpenParams;
import com.fenbelix.gongfushaonv.umd.TextPageProvider;
import com.fenbelix.gongfushaonv.umd.UmdBook;
import com.fenbelix.gongfushaonv.umd.UmdParser;

public final class BookParserFactory {

	public static BookInfo parseBook(String candidateUrl) {
		// Null and any path starting with "http" are refused before any parsing.
		if (candidateUrl == null || candidateUrl.startsWith("http")) {
			return null;
		}
		BookInfo book = null;
		try {
			// The path is lowercased only to test the extension; open and filePath get it as
			// given, and an unknown extension yields null.
			String url = candidateUrl.toLowerCase();
			Book parser = null;
			if (url.endsWith(".txt")) {
				parser = new TextPageProvider();
			} else if (url.endsWith(".brm")) {
				parser = new UmdBook();
			} else if (url.endsWith(".umd")) {
				parser = new UmdParser();
			}
			if (parser != null) {
				OpenParams params = new OpenParams();
				params.path = candidateUrl;
				parser.open(params);
				// A BookInfo is built only when getChapterFlag() is 0; any other flag, or any
				// exception while opening, returns null.
				if (parser.getChapterFlag() == 0) {
					book = new BookInfo();
					book.title = parser.getTitle();
					book.author = parser.getAuthor();
					book.cover = parser.getCover();
					book.filePath = candidateUrl;
					book.description = parser.getDescription();
				}
			}
		} catch (Exception e) {
			// 解析失败时返回null
		}
		return book;
	}
}
