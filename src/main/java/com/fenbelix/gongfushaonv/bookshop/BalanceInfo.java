/*
 * A field-only record of one parsed shop response. Nothing here parses, so each field is null
 * until a caller sets it, as FavoriteRequestThread does with result alone. Every value is kept as
 * response text, numbers included, and callers convert it, for example with Integer.parseInt. One
 * instance is meant for one response, since the list aliases share storage.
 */
package com.fenbelix.gongfushaonv.bookshop;

import java.util.ArrayList;

/**
 * Holds one parsed shop response. The list names are aliases of two shared lists: every name on the
 * items line is the same object, and so is every name on the topics line.
 */
public final class BalanceInfo {
	// rows of a list response (ranks, books, categories, bundles, see-also)
	public final ArrayList items = new ArrayList();
	/**
	 * The aliases are copied from items when the object is built and are final, so they always
	 * name the same list. An add under entries also shows up under relatedBooks.
	 */
	public final ArrayList entries = items, itemList = items, categories = items,
			relatedBooks = items;
	// home page posters
	public final ArrayList topics = new ArrayList();
	/**
	 * The same holds for topics: a banner that is added is also in topList.
	 */
	public final ArrayList topList = topics, banners = topics;

	// lists and paging
	public String title;
	public String count;
	public String page;
	public String result;
	public String resultNum;
	public String chapmixNum;
	public String disclaimer;

	// whole-book purchase
	public String p2Url;
	public String file;
	public String price;
	public String charge;
	public String timestamp;

	// topic page
	public String topTitle;
	public String topPic;
	public String topIntro;

	// book info
	public String free;
	public String bookId;
	public String author;
	public String date;
	public String cover;
	public String comment;
	public String category;
	public String categoryId;
	public String intro;
	public String rating;
	public String words;
	public String cmtNum;
	public String serializing;
	public String cmt;
	public String score;
	public String scoreNum;
	public String scoring;
	public String favorites;
	public String blocksNum;
	public String getChapmixListUrl;
	public String queryChapListUrl;
	public String buyChapterUrl;
	public String buyChapmixUrl;
	public String readChapterUrl;
	public String extSrc;
	public String notesUrl;
	public String collect;

	// balance, purchase and recharge
	public String balance;
	public String balPrompt;
	public String chapmixUrl;
	public String boughtChapCount;
	public String recharge;
	public String rechargeUrl;
	public String cost;
	public String processUrl;

	// download descriptor
	public String downUrl;
	public String type;
	public String size;
	public String source;
}
