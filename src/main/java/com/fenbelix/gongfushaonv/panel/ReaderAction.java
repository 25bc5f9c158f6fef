/*
 * Names the commands the panels pass to the host, such as setNightMode with a boolean, the three
 * colour targets with an int, and actionDirectToReader for the back buttons.
 */
package com.fenbelix.gongfushaonv.panel;

/** The action of reader */
public enum ReaderAction {
	setLineMixColor,
	setRotateScreen,
	setLineSpacing,
	setCompressLine,
	setFontColor,
	setBackgroundColor,
	setFocusColor,
	setTheme,
	setReadAlarm,
	setReadAlarmTime,
	setAutoReadOn,
	setAutoReadMode,
	setAutoReadSpeed,
	setSwipePage,
	setFontSize,
	setFontBold,
	setFontUnderline,
	setNightMode,
	setBrightness,
	setUpdateReader,
	actionEditMode,
	actionProcessJump,
	actionCloseRead,
	actionShowHelp,
	actionDirectToReader,
	actionJumpToReader
}
