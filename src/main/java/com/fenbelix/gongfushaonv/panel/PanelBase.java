/*
 * Base for reader panels built on the reader's context. Its constructor fixes the start-up order:
 * log, store the host, reader and inflater, then initData, then setupLayout. All of this happens
 * before a subclass's constructor body or field initializers run.
 */
package com.fenbelix.gongfushaonv.panel;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fenbelix.gongfushaonv.reader.BookReader;

/**
 * Panel Base
 *
 */
public abstract class PanelBase extends LinearLayout {
	protected PanelManager host;
	protected BookReader reader;
	protected LayoutInflater inflater;

	public PanelBase(PanelManager host) {
		super(host.reader);
		log("baseInit()");
		this.host = host;
		this.reader = host.reader;
		inflater = LayoutInflater.from(reader);
		log("init()");
		initData();
		log("setLayout()");
		setupLayout();
	}

	protected abstract void initData();

	protected abstract void setupLayout();

	protected abstract void log(String msg);

	/**
	 * Book title, cut to at most 13 characters.
	 *
	 * @return
	 */
	protected final String getTitle() {
		String title = reader.getBookTitle().trim();
		if (title.length() > 13) {
			title = title.substring(0, 13);
		}
		return title;
	}

	/**
	 * Trims the title, then cuts it if it is long. In landscape a title over 22 characters keeps
	 * its first 20 plus "...", and in portrait a title over 14 keeps its first 12 plus "...", so a
	 * 16-character portrait title becomes 15 characters.
	 */
	protected final String shortenTitle(String title) {
		String ret = title.trim();
		if (host.isLandscape) {
			if (ret.length() > 22) {
				ret = ret.substring(0, 20) + "...";
			}
		} else {
			if (ret.length() > 14) {
				ret = ret.substring(0, 12) + "...";
			}
		}
		return ret;
	}
}
