/*
 * Row data for LibraryAdapter. LibraryAdapter shows fileCount as a folder's book count in folder
 * mode and as a byte size in file mode.
 */
package com.fenbelix.gongfushaonv.library;

final class FolderItem {
	String name;
	String path;
	int fileCount;
	int importedCount;
	boolean cannotImport;
	boolean checked;
	
	FolderItem() {
		name = "";
		path = "";
		fileCount = 0;
		importedCount = 0;
		cannotImport = false;
		checked = false;
	}
}
