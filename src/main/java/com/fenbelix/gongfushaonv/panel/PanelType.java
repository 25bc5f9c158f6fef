/*
 * Enumerates the panel kinds, with the main tabs and the colour panels grouped together, ending in
 * NULL.
 */
package com.fenbelix.gongfushaonv.panel;

public enum PanelType {
	FONT,
	BRIGHTNESS,
	SEARCH_BOX,
	AUTO_READ,
	READ_ALARM,
	LINE_SPACING,
	
	MAIN,
	MAIN_SCREEN,
	MAIN_THEME,
	MAIN_OTHER,
	
	COLOR,
	COLOR_FONT,
	COLOR_BG,
	COLOR_FOCUS,
	
	FULL,
	FULL_SEARCH,
	CHAPTER,
	BOOKMARK,
	
	COMMENT,
	READERVIEW,
	NULL
}
