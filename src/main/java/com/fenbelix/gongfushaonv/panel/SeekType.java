package com.fenbelix.gongfushaonv.panel;

/** Setting adjusted by a seek bar */
public enum SeekType {
	/**
	 * Each panel passes one of these to PanelSeekBarListener with its bar.
	 */
	SEEK_FONT,
	SEEK_BRIGHTNESS,
	SEEK_LINESPACING,
	SEEK_AUTOREAD
}
