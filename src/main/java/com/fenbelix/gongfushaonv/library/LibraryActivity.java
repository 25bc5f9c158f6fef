/*
 * Lets the user browse folders found by a storage scan and import chosen files into BookLibrary.
 * The folder and item lists belong to the FoldersAndFiles application object, so they outlive this
 * activity. Its foldersMode flag decides whether reloadList fills items with folders or with the
 * files of currentFolder. A rescan clears both lists and posts scanTask on handler after 300 ms.
 * An import collects the checked paths not yet in libraryStore and gives them to ImportBooksTask.
 * Back goes to DetailActivity from the folder level, or from the file level returns to the
 * folders.
 */
package com.fenbelix.gongfushaonv.library;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.BaseActivity;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

import java.io.File;
import java.util.ArrayList;

public class LibraryActivity extends BaseActivity implements View.OnClickListener,
		BookListListener {
	LibraryAdapter itemAdapter;
	/**
	 * Both stay null until onCreate points them at the application's lists, which are then only
	 * changed in place.
	 */
	ArrayList folders = null;
	ArrayList items = null;
	private String currentFolder;
	/**
	 * The last three keys that were not acted on, oldest first.
	 */
	private int[] keyHistory = { 0, 0, 0 };
	BookLibrary libraryStore = null;
	private Handler handler = new Handler();
	LoadingDialog progressDialog = null;

	// counts an imported book for the folder that contains it.
	static void countImported(LibraryActivity activity, String path) {
		// Compares the book's directory, including its trailing slash, with each folder path plus
		// "/", and counts only the first match. Example: "/sd/books/a.txt" gives "/sd/books/",
		// which matches folder "/sd/books". A path without '/' gives "", which matches no folder.
		for (int i = 0; i < activity.folders.size(); ++i) {
			if (path.substring(0, path.lastIndexOf('/') + 1).equals(
					((FolderItem) activity.folders.get(i)).path + "/")) {
				((FolderItem) activity.folders.get(i)).importedCount++;
				break;
			}
		}
	}

	static void showDetail(LibraryActivity activity, boolean formatsMode) {
		activity.openDetail(formatsMode);
	}

	/**
	 * Sets the static mode and also sends it as "type" (0 for formats, 1 for category), which
	 * DetailActivity.onCreate reads. This activity then finishes.
	 */
	private void openDetail(boolean formatsMode) {
		DetailActivity.setFormatsMode(formatsMode);
		Intent i = new Intent(this, DetailActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		if (formatsMode) {
			i.putExtra("type", 0);
		} else {
			i.putExtra("type", 1);
		}

		startActivity(i);
		finish();
	}

	final void startRescan() {
		
		// Clearing in place keeps the adapter's list valid; removing the pending task means
		// repeated rescans run once, 300 ms after the last one.
		folders.clear();
		items.clear();
		handler.removeCallbacks(scanTask);
		handler.postDelayed(scanTask, 300);
		((FoldersAndFiles) getApplicationContext()).resetToFolders(); // reset our screen.
	}

	final void reloadList() {
		items.clear();
		
		// Two passes put folders that still have books to import before fully imported ones; the
		// conditions are complementary, so each folder appears exactly once. Example: counts 3/5
		// come before 5/5.
		if (((FoldersAndFiles) getApplicationContext()).isFoldersMode()) {
			for (int i = 0; i < folders.size(); ++i) {
				if (((FolderItem) folders.get(i)).importedCount != ((FolderItem) folders
						.get(i)).fileCount) {
					items.add(folders.get(i));
				}
			}
			for (int i = 0; i < folders.size(); ++i) {
				if (((FolderItem) folders.get(i)).importedCount == ((FolderItem) folders
						.get(i)).fileCount) {
					items.add(folders.get(i));
				}
			}

		} else {
			// Lists currentFolder through the ScanFilesTask filter.
			File[] files = new File(currentFolder)
					.listFiles(new ScanFilesTask(this));
			// A folder removed or made unreadable since the scan lists as null: no files.
			if (files == null)
				files = new File[0];

			// place the "back2books" thing here.
			FolderItem backToBooks = new FolderItem();
			// Row 0 in file mode is always this back entry; onItemClicked(0) returns to the
			// folders.
			items.add(backToBooks);

			// generate the list of secondary level: books not yet imported first
			for (int c = 0; c < 2; ++c) {

				for (File actualFile : files) {

					if (actualFile.getName().startsWith(".") || actualFile.isDirectory()) {
						continue;
					}

					if ((c == 0 && !libraryStore.containsBook(actualFile
							.getAbsolutePath()))
							|| (c == 1 && (libraryStore.containsBook(actualFile
									.getAbsolutePath())))) {

						FolderItem secondaryItem = new FolderItem();
						secondaryItem.path = actualFile.getAbsolutePath();
						secondaryItem.name = actualFile.getName();
						// For file rows fileCount holds the byte length; the int cast wraps for
						// files of 2 GiB or more.
						secondaryItem.fileCount = (int) actualFile.length();
						secondaryItem.importedCount = 0;
						secondaryItem.cannotImport = false;

						if (libraryStore.containsBook(secondaryItem.path)) {
							secondaryItem.cannotImport = true;
						}

						items.add(secondaryItem);
					}
				}
			}
		}
		
		itemAdapter.notifyDataSetChanged();

		// Scrolls back to the top after a rebuild.
		if (items.size() > 0) {
			((ListView) findViewById(R.id.library_listview)).setSelection(0);
		}
	}

	// imports the checked books, or the books of the checked folders.
	static void importChecked(LibraryActivity activity) {
		// In folder mode this re-lists each checked folder that is not fully imported. In file
		// mode it skips the back row. Paths already in libraryStore are left out either way.
		ArrayList paths = new ArrayList();
		if (((FoldersAndFiles) activity.getApplicationContext()).isFoldersMode()) {
			for (int i = 0; i < activity.items.size(); ++i) {
				FolderItem folder = (FolderItem) activity.items.get(i);
				if (folder.checked && folder.importedCount != folder.fileCount) {
					File dir = new File(folder.path);
					if (dir.isDirectory()) {
						File[] files = dir.listFiles(new ScanFilesTask(activity));
						for (int f = 0; files != null && f < files.length; ++f) {
							if (!activity.libraryStore.containsBook(files[f]
									.getAbsolutePath())) {
								paths.add(files[f].getAbsolutePath());
							}
						}
					}
				}
			}
		} else {
			// index 0 is the "back" item.
			for (int i = 1; i < activity.items.size(); ++i) {
				FolderItem item = (FolderItem) activity.items.get(i);
				if (item.checked && !activity.libraryStore.containsBook(item.path)) {
					paths.add(item.path);
				}
			}
		}

		if (paths.size() > 0) {
			// Copied into a String[] for the varargs execute call.
			String[] toImport = new String[paths.size()];
			for (int i = 0; i < toImport.length; ++i) {
				toImport[i] = (String) paths.get(i);
			}
			new ImportBooksTask(activity).execute(toImport);
		}
	}

	// checks all items, or unchecks all when every item is already checked.
	static void toggleSelectAll(LibraryActivity activity) {
		// If any row is unchecked, all rows become checked; if all are checked, all are cleared.
		// This includes the back row, and an empty list is left unchanged.
		boolean allChecked = true;
		for (int i = 0; i < activity.items.size(); ++i) {
			if (!((FolderItem) activity.items.get(i)).checked) {
				allChecked = false;
				break;
			}
		}

		boolean checked = !allChecked;
		for (int i = 0; i < activity.items.size(); ++i) {
			((FolderItem) activity.items.get(i)).checked = checked;
		}
		activity.itemAdapter.notifyDataSetChanged();
	}

	@Override
	public final void onItemChecked(int itemIndex, boolean checked) {
		((FolderItem) items.get(itemIndex)).checked = checked;
	}

	@Override
	public final void launchIntent(Intent i) {
		
	}

	@Override
	public final void onBookDeleted(boolean deleteFile, BookItem item) {

	}

	@Override
	public final boolean hasBook(String bookPath) {

		return libraryStore.isUnreadable(bookPath);
	}

	@Override
	public final void onItemClicked(int index) {
		// In folder mode a tap enters that folder. In file mode only the back row reacts; file
		// rows are selected through onItemChecked.
		if (((FoldersAndFiles) getApplicationContext()).isFoldersMode()) {
			if (index >= 0 && index < items.size()) {
				currentFolder = ((FolderItem) items.get(index)).path;
				((FoldersAndFiles) getApplicationContext()).setFoldersMode(false);
				reloadList();
			}
		} else {
			if (index == 0) {
				((FoldersAndFiles) getApplicationContext()).setFoldersMode(true);
				reloadList();
			}
		}
	}

	@Override
	public final void onItemLongClicked(int index) {
	}

	protected final void filterBySearch() {
		// Reloading first means the search applies to the whole current level. An empty search
		// keeps every row.
		reloadList();
		
		String search = ((EditText) findViewById(R.id.library_search_edit))
				.getText().toString();

		ArrayList newFolderItems = new ArrayList();

		// filter all items by search string; in file mode index 0 is the old back entry
		for (int i = (((FoldersAndFiles) getApplicationContext()).isFoldersMode() ? 0 : 1); i < items.size(); ++i) {
			if (((FolderItem) items.get(i)).name.contains(search)) {
				newFolderItems.add(items.get(i));
			}
		}

		items.clear();

		if (!((FoldersAndFiles) getApplicationContext()).isFoldersMode()) {
			// A fresh back entry replaces the one skipped above, so row 0 still returns to the
			// folders.
			FolderItem folder = new FolderItem();
			folder.path = "";
			items.add(folder);
		}

		for (int i = 0; i < newFolderItems.size(); ++i) {
			items.add(newFolderItems.get(i));
		}

		itemAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(findViewById(R.id.library_search_edit))) {
			v.setFocusableInTouchMode(true);
			v.requestFocus();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		folders = ((FoldersAndFiles) getApplicationContext()).getFolders();
		items = ((FoldersAndFiles) getApplicationContext()).getItems();
		
		libraryStore = new BookLibrary(getApplicationContext());

		setContentView(R.layout.library_list);
		itemAdapter = new LibraryAdapter(this, items, this,
				(FoldersAndFiles)getApplication());
		((ListView) findViewById(R.id.library_listview))
				.setAdapter(itemAdapter);
		findViewById(R.id.library_rescan).setOnClickListener(
				new RescanClickListener(this));
		findViewById(R.id.library_import)
				.setOnClickListener(
						new ImportClickListener(this));
		findViewById(R.id.library_selectAll).setOnClickListener(
				new SelectAllClickListener(this));
		findViewById(R.id.library_formats)
				.setOnClickListener(
						new EnableModeClickListener(this));
		findViewById(R.id.library_category)
				.setOnClickListener(
						new DisableModeClickListener(this));

		findViewById(R.id.library_slider_handler).setOnClickListener(
				new OpenRecentClickListener(this));
		findViewById(R.id.library_search_btn).setOnClickListener(
				new SearchClickListener(this));
		EditText et = (EditText) findViewById(R.id.library_search_edit);
		/**
		 * search edit won't show focus when pressed programmatically.
		 */
		et.setOnFocusChangeListener(new SearchFocusListener(this));
		et.setFocusableInTouchMode(false);
		et.setOnClickListener(this);

		((Button) findViewById(R.id.library_library))
				.setTextColor(0xFFFFD376);

		// startRescan calls resetToFolders, which clears needsScan, so only the first creation in
		// a process scans and later ones reuse the stored lists.
		if (((FoldersAndFiles) getApplicationContext()).isNeedsScan()) {
			startRescan();
		}
	}

	@Override
	public  boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (((FoldersAndFiles) getApplicationContext()).isFoldersMode()) {
				this.openDetail(true);
			} else {
				((FoldersAndFiles) getApplicationContext()).setFoldersMode(true);
				reloadList();
			}
			return true;
		} else if ((keyHistory[0] == KeyEvent.KEYCODE_8 && keyHistory[1] == KeyEvent.KEYCODE_9
				&& keyHistory[2] == KeyEvent.KEYCODE_6 && keyCode == KeyEvent.KEYCODE_4)) { // key sequence 8, 9, 6, 4 clears the library
			// Empties the store and saves it at once.
			libraryStore.books.clear();
			libraryStore.save(getApplicationContext());
			Toast.makeText(getApplicationContext(), "Ooooops, 2012 :P", Toast.LENGTH_SHORT)
					.show();
			return true;
		} else {
			// Only consecutive keys form the sequence; after 8, 9, 6 the history is [8, 9, 6], so
			// a following 4 clears the library. History is not reset after a clear, so another 4
			// clears again.
			keyHistory[0] = keyHistory[1];
			keyHistory[1] = keyHistory[2];
			keyHistory[2] = keyCode;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * An instance field, so it is built with the activity before onCreate posts it.
	 */
	private Runnable scanTask = new ScanStorageRunnable(this);

	/**
	 * Saves libraryStore using this activity as the context.
	 */
	public final void refreshStore() {
		libraryStore.save(this);
	}
}
