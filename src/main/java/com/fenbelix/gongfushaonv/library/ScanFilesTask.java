/*
 * Scans a folder tree on a background thread and fills activity.folders with the folders that hold
 * book files. doInBackground adds the root, scanDirectory walks its subfolders depth-first, and
 * scanFolders counts the .brm, .umd and .txt files directly inside each folder. scanFolders then
 * drops folders with none and records how many are already in the library. fileCount first counts
 * folders visited and later accepted files, and progress codes 1 and 2 choose which message the
 * shared progressDialog shows.
 */
package com.fenbelix.gongfushaonv.library;

import android.os.AsyncTask;

import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

import java.io.File;
import java.io.FileFilter;

/**
 * 异步任务，搜索文件夹和电子书籍
 */
final class ScanFilesTask extends AsyncTask implements FileFilter {

	final LibraryActivity activity;
	private int fileCount;
	
	ScanFilesTask(LibraryActivity activity) {
		this.activity = activity;
	}
	
	private void scanFolders() {
		// generate folder filecount
		for (int i=0; i<activity.folders.size(); i++) {
			String folderPath = ((FolderItem)activity.folders.get(i)).path;
			
			File folder = new File(folderPath);
			// Only files directly inside this folder count, not those in subfolders. A folder that
			// cannot be listed gives null and keeps fileCount 0, so it is removed below.
			File[] files = folder.listFiles(this);
			if (files!=null && files.length>0) {
				((FolderItem)activity.folders.get(i)).fileCount = files.length;
				fileCount += files.length;
				this.publishProgress(new Integer[]{2});
			}
		}
		
		// remove folders with no files
		for (int i=activity.folders.size()-1; i>=0; i--)
			if (((FolderItem)activity.folders.get(i)).fileCount==0)
				activity.folders.remove(i);
		
		// generate import count of folders
		for (int i=activity.folders.size()-1; i>=0; i--) {
			// The removal loop above runs from the end so that a removal does not shift indices
			// still to be checked. Each remaining folder is listed again here and the array goes
			// to countInLibrary.
			String folderPath = ((FolderItem)activity.folders.get(i)).path;
			
			File folder = new File(folderPath);
			File[] files = folder.listFiles(this);
			((FolderItem)activity.folders.get(i)).importedCount = activity.libraryStore.countInLibrary(files);
		}
	}
	
	// search a folder recursively
	private void scanDirectory(File folder) {
		if (folder.isDirectory()) {
			// Counts every directory visited, the root included, for the 检索文件夹 message.
			fileCount++;
			
			// add sub-folders
			File[] children = folder.listFiles();
			// Unreadable folders list as null.
			if (children == null)
				return;
			for (File sub : children) {
				// exclude * /.sub
				if (sub.getName().startsWith(".") == true)
					continue;
				
				if (sub.isDirectory()) {
					FolderItem folderItem = new FolderItem();
					folderItem.name = sub.getName();
					folderItem.path = sub.getAbsolutePath();
					// Folders are added depth-first, each parent before its children. The root
					// itself is added in doInBackground.
					activity.folders.add(folderItem);
					
					scanDirectory(sub);
				}
			}
			
			// Published once per directory after all its subfolders finish, so the shown count
			// climbs as the recursion unwinds.
			this.publishProgress(new Integer[]{1});
		}
	}

	///////////////////// Implementation of FileFilter/////////////////////
	public final boolean accept(File pathname) {
		if (pathname.isDirectory()) return false;

		// Lowercasing makes the extension test case-blind: Novel.TXT passes, .notes.txt fails the
		// dot check, and a folder named x.txt fails the directory check.
		String name = pathname.getAbsolutePath().toLowerCase();
		// exclude */.sub and * /.sub/*
		if (pathname.getName().startsWith(".") == true)
			return false;
		
		if (name.endsWith(".brm") ||
		    name.endsWith(".umd") ||
		    name.endsWith(".txt"))
			return true;
		else
			return false;
	}
	///////////////////////////////////////////////////////////////////////////
	
	
	@Override
	protected final Object doInBackground(Object[] params) {
		final String[] pathStrings = (String[]) params;
		fileCount = 0;
		
		// Only the first path is scanned. With no paths the task returns at once, and entries are
		// appended to activity.folders without clearing it first.
		if (pathStrings.length > 0) {
			File root = new File(pathStrings[0]);
			FolderItem rootItem = new FolderItem();
			rootItem.name = root.getName();
			rootItem.path = root.getAbsolutePath();
			activity.folders.add(rootItem);
			
			// first generate folders tree
			scanDirectory(root);
			

			// Resets the counter so the second phase counts accepted files from zero rather than
			// adding to the folder count.
			fileCount = 0;
			// then scan and then filter
			scanFolders();
			
			return 0L;
		}
		
		return 0L;
	}

	@Override
	protected final void onPostExecute(Object result) {
		
		activity.progressDialog.dismiss();
		activity.progressDialog = null;
		activity.reloadList();
	}

	@Override
	protected final void onPreExecute() {
		activity.progressDialog = new LoadingDialog(activity);
		activity.progressDialog.setCancelable(false);
		activity.progressDialog.setMessage("搜索文件...");
		activity.progressDialog.show();
	}

	@Override
	protected final void onProgressUpdate(Object[] values) {
		// Called in ui thread
		Integer[] codes = (Integer[])values;
		
		if (codes[0]==1) {
			activity.progressDialog.setMessage("检索文件夹" + fileCount + "个...");
		} else if (codes[0]==2) {
			activity.progressDialog.setMessage("过滤有效文件" + fileCount + "个...");
		}
	}
}
