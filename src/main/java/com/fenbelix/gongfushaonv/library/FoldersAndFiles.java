package com.fenbelix.gongfushaonv.library;

import android.app.Application;

import java.util.ArrayList;

/**
 * Application-wide holder, so scan results and the folder/file screen outlast LibraryActivity.
 * LibraryActivity edits these same list objects.
 */
public class FoldersAndFiles extends Application {

	/*
	 * contains a list of either books or folders, depending which screen
	 * you are at.
	 */
	private ArrayList items = new ArrayList();

	/*
	 * contains the list of folders with books.
	 */
	private ArrayList folders = new ArrayList();

	private boolean needsScan = true;
	private boolean foldersMode = true;
	
	public final void resetToFolders() {
		foldersMode = true; // always reset the screen on a new scan.
		// Clearing this keeps later LibraryActivity instances from scanning again.
		needsScan = false;
	}
	
	public final void setFoldersMode(boolean newMode) {
		foldersMode = newMode;
	}
	
	public final boolean isNeedsScan() {
		return needsScan;
	}
	
	public final ArrayList getFolders() {
		return folders;
	}

	public final ArrayList getItems() {
		return items;
	}

	public final boolean isFoldersMode() {
		return foldersMode;
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
	}
}
