/*
 * Lists the library's books that are not removed, newest read first, and filters them either by
 * file extension (formats mode) or by reading status (category mode) through three checkboxes
 * whose labels change with the mode. switchMode sets the static formatsMode, relabels and rechecks
 * the boxes with suppressEvents raised, and then rebuilds the list once. Tapping a mode button
 * shows a choices panel, which hideChoicesTask hides again three seconds later. items is the list
 * the adapter draws, so every rebuild or search ends with notifyDataSetChanged. A tapped book
 * opens LocalBookReader, and onActivityResult writes the returned book state back into
 * libraryStore.
 */
package com.fenbelix.gongfushaonv.library;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.BaseActivity;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.dialog.LoadingDialog;
import com.fenbelix.gongfushaonv.reader.LocalBookReader;

import java.io.File;
import java.util.ArrayList;

public class DetailActivity extends BaseActivity implements View.OnClickListener,
		BookListListener {
	/**
	 * Static, so setFormatsMode can set it from another activity before launch, but onCreate then
	 * overwrites it from the "type" extra.
	 */
	private static boolean formatsMode = false;

	public static void setFormatsMode(boolean value) {
		formatsMode = value;
	}

	// lets the mode buttons switch the list mode.
	static void changeMode(DetailActivity activity, boolean targetFormatsMode) {
		// Passing instantSwitch false means the choices panel is shown or toggled, not just
		// hidden.
		activity.switchMode(targetFormatsMode, false);
	}

	/**
	 * Holds BookItem rows and is handed to the adapter in onCreate, so it is only cleared and
	 * refilled in place, never reassigned.
	 */
	private ArrayList items = new ArrayList();
	private BookLibrary libraryStore; // store holding the books.
	/**
	 * While true, refreshList returns at once, so checkboxes set by code do not rebuild the list
	 * part-way through a mode change.
	 */
	private boolean suppressEvents;
	private DetailListAdapter adapter;

	private BookSharer sharer;
	Handler handler = new Handler();
	private LoadingDialog progressDialog = null;
	/**
	 * Posted on handler 3000 ms after the choices panel is shown.
	 */
	Runnable hideChoicesTask = new HideChoicesRunnable(this);

	/**
	 * If the target is the current mode, a tap toggles the panel: it hides it if shown (or always
	 * when instant), otherwise shows it with the auto-hide timer. A different target applies the
	 * new mode and shows the panel, unless the switch is instant. For example, tapping the
	 * category button twice while in category mode opens and then closes the panel.
	 */
	private void switchMode(boolean targetFormatsMode, boolean instantSwitch) {
		if (targetFormatsMode == formatsMode) {
			if (findViewById(R.id.lib_detail_choices).getVisibility() != View.INVISIBLE
					|| instantSwitch) {
				findViewById(R.id.lib_detail_choices).setVisibility(
						View.INVISIBLE);
				findViewById(R.id.lib_detail_choices_bg).setVisibility(
						View.INVISIBLE);
				findViewById(R.id.lib_detail_arrows).setVisibility(
						View.INVISIBLE);
			} else {
				findViewById(R.id.lib_detail_choices).setVisibility(
						View.VISIBLE);
				findViewById(R.id.lib_detail_choices_bg)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.lib_detail_arrows)
						.setVisibility(View.VISIBLE);
				// Cancelling first means repeated taps restart the 3-second timer instead of
				// stacking several hides.
				handler.removeCallbacks(hideChoicesTask);
				handler.postDelayed(hideChoicesTask, 3000);
			}
		} else {
			if (!instantSwitch) {
				findViewById(R.id.lib_detail_choices).setVisibility(
						View.VISIBLE);
				findViewById(R.id.lib_detail_choices_bg)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.lib_detail_arrows)
						.setVisibility(View.VISIBLE);
				handler.removeCallbacks(hideChoicesTask);
				handler.postDelayed(hideChoicesTask, 3000);
			} else if (instantSwitch) {
				findViewById(R.id.lib_detail_choices).setVisibility(
						View.INVISIBLE);
				findViewById(R.id.lib_detail_choices_bg).setVisibility(
						View.INVISIBLE);
				findViewById(R.id.lib_detail_arrows).setVisibility(
						View.INVISIBLE);
			}
			// Must be set before the branch below and refreshList, which both read formatsMode.
			formatsMode = targetFormatsMode;

			if (formatsMode) {
				((Button) findViewById(R.id.lib_detail_formats))
						.setTextColor(0xFFFFD376);
				((Button) findViewById(R.id.lib_detail_category))
						.setTextColor(0xFFCB8F39);
				// In formats mode all three boxes start checked, so every extension is shown.
				findViewById(R.id.lib_detail_arrow_left).setVisibility(
						View.INVISIBLE);
				findViewById(R.id.lib_detail_arrow_mid).setVisibility(
						View.VISIBLE);
				((CheckBox) findViewById(R.id.lib_detail_brm_reading))
						.setText("BRM");
				((CheckBox) findViewById(R.id.lib_detail_umd_unread))
						.setText("UMD");
				((CheckBox) findViewById(R.id.lib_detail_txt_read))
						.setText("TXT");

				suppressEvents = true; // prevents checked changed events
										// from
										// calling back.

				((CheckBox) findViewById(R.id.lib_detail_brm_reading))
						.setChecked(true);
				((CheckBox) findViewById(R.id.lib_detail_umd_unread))
						.setChecked(true);
				((CheckBox) findViewById(R.id.lib_detail_txt_read))
						.setChecked(true);

				suppressEvents = false; // unlock check event

				((CheckBox) findViewById(R.id.lib_detail_brm_reading))
						.setButtonDrawable(R.drawable.lib_det_checked);
				((CheckBox) findViewById(R.id.lib_detail_umd_unread))
						.setButtonDrawable(R.drawable.lib_det_checked);
				((CheckBox) findViewById(R.id.lib_detail_txt_read))
						.setButtonDrawable(R.drawable.lib_det_checked);
			} else {
				((Button) findViewById(R.id.lib_detail_category))
						.setTextColor(0xFFFFD376);
				((Button) findViewById(R.id.lib_detail_formats))
						.setTextColor(0xFFCB8F39);
				// In category mode the read box starts unchecked, so by default only reading and
				// unread books are shown.
				findViewById(R.id.lib_detail_arrow_mid).setVisibility(
						View.INVISIBLE);
				findViewById(R.id.lib_detail_arrow_left).setVisibility(
						View.VISIBLE);
				((CheckBox) findViewById(R.id.lib_detail_brm_reading))
						.setText("正在读");
				((CheckBox) findViewById(R.id.lib_detail_umd_unread))
						.setText("未读过");
				((CheckBox) findViewById(R.id.lib_detail_txt_read))
						.setText("已读完");

				suppressEvents = true; // prevents checked changed events
										// from
										// calling back.

				((CheckBox) findViewById(R.id.lib_detail_brm_reading))
						.setChecked(true);
				((CheckBox) findViewById(R.id.lib_detail_umd_unread))
						.setChecked(true);
				((CheckBox) findViewById(R.id.lib_detail_txt_read))
						.setChecked(false);

				suppressEvents = false; // unlock check event

				((CheckBox) findViewById(R.id.lib_detail_brm_reading))
						.setButtonDrawable(R.drawable.lib_det_checked);
				((CheckBox) findViewById(R.id.lib_detail_umd_unread))
						.setButtonDrawable(R.drawable.lib_det_checked);
				((CheckBox) findViewById(R.id.lib_detail_txt_read))
						.setButtonDrawable(R.drawable.lib_det_unchecked);
			}

			// The single rebuild for the mode change, because the setChecked calls above were
			// suppressed.
			refreshList();

			// if no books found in category mode, also show unread and finished books.
			if (!formatsMode && (items.size() <= 0)) {
				suppressEvents = true;

				((CheckBox) findViewById(R.id.lib_detail_umd_unread))
						.setChecked(true);
				((CheckBox) findViewById(R.id.lib_detail_txt_read))
						.setChecked(true);

				suppressEvents = false;

				((CheckBox) findViewById(R.id.lib_detail_umd_unread))
						.setButtonDrawable(R.drawable.lib_det_checked);
				((CheckBox) findViewById(R.id.lib_detail_txt_read))
						.setButtonDrawable(R.drawable.lib_det_checked);

				// Rebuilds with all three statuses allowed; the list can still be empty if no
				// non-removed book has a title.
				refreshList();
			}
		}
	}

	/*
	 * show items in list whose format (brm/umd/txt) or reading state
	 * (reading/unread/read) is checked
	 */
	final void refreshList() {
		// Nothing in items or the adapter changes while suppressed.
		if (suppressEvents) {
			return;
		}

		items.clear();

		ArrayList entries = new ArrayList();
		// Takes a snapshot of the store's values in whatever order the map gives; the loop below
		// puts them in order.
		Object[] books = libraryStore.books.values().toArray();
		for (Object o : books) {
			BookEntry bk = (BookEntry) o;
			if (bk.status != 3) { // if its not removed
				entries.add(bk);
			}
		}

		/* so its descending sorted by lasttime */
		while (entries.size() > 0) {
			// Selection sort: each pass removes the entry with the largest lastReadTime, and
			// strict > keeps the earliest entry on ties. For example, times 5, 9, 7 come out as 9,
			// 7, 5. This takes n passes over a shrinking list.
			int top = 0;
			for (int i = 0; i < entries.size(); ++i) {
				if (((BookEntry) entries.get(i)).lastReadTime > ((BookEntry) entries
						.get(top)).lastReadTime) {
					top = i;
				}
			}

			BookEntry book = (BookEntry) entries.get(top);
			entries.remove(top);

			// Removed books were already dropped at the filter above; books with a null title are
			// skipped here.
			if (book.status != 3 && book.title != null) {
				if (formatsMode) {
					// Each clause passes when the file lacks that extension or its box is checked,
					// so files with other extensions always pass. Example: "a.TXT" lowercases to
					// end with .txt and is listed only while the txt box is checked.
					if ((!book.filePath.toLowerCase().endsWith(".brm") || ((CheckBox) findViewById(R.id.lib_detail_brm_reading))
							.isChecked())
							&& (!book.filePath.toLowerCase().endsWith(".umd") || ((CheckBox) findViewById(R.id.lib_detail_umd_unread))
									.isChecked())
							&& (!book.filePath.toLowerCase().endsWith(".txt") || ((CheckBox) findViewById(R.id.lib_detail_txt_read))
									.isChecked())) {
						BookItem item = new BookItem();
						item.author = book.author;
						item.title = book.title;
						item.progress = book.progress;
						item.lastReadTime = book.lastReadTime;
						item.path = book.filePath;
						item.cover = null;

						if (book.coverPath != null && book.coverPath.length() > 0
								&& (new File(book.coverPath)).exists()) {
							// Covers are decoded from disk for each listed book on every rebuild.
							item.cover = BitmapFactory.decodeFile(book.coverPath);
						}

						items.add(item);
					}
				} else { // aka category
					// Status 0 needs the unread box, 2 needs the read box, and 1 needs the reading
					// box unless progress is at least 99000; any other status passes. Example:
					// status 1 with progress 99500 is listed even with the reading box unchecked.
					if ((book.status != 0 || ((CheckBox) findViewById(R.id.lib_detail_umd_unread))
							.isChecked())
							&& (book.status != 2 || ((CheckBox) findViewById(R.id.lib_detail_txt_read))
									.isChecked())
							&& (book.status != 1 || book.progress >= 99000 || ((CheckBox) findViewById(R.id.lib_detail_brm_reading))
									.isChecked())) {
						BookItem item = new BookItem();
						item.author = book.author;
						item.title = book.title;
						item.progress = book.progress;
						item.lastReadTime = book.lastReadTime;
						item.path = book.filePath;
						item.cover = null;

						if (book.coverPath != null && book.coverPath.length() > 0
								&& (new File(book.coverPath)).exists()) {
							item.cover = BitmapFactory.decodeFile(book.coverPath);
						}

						items.add(item);
					}
				}
			}
		}

		adapter.notifyDataSetChanged();
	}

	final void hideChoices() {
		// Acts only when the panel is visible, so calling it repeatedly, or after the panel is
		// already hidden, changes nothing.
		if (findViewById(R.id.lib_detail_choices).getVisibility() == View.VISIBLE) {
			findViewById(R.id.lib_detail_choices).setVisibility(
					View.INVISIBLE);
			findViewById(R.id.lib_detail_choices_bg).setVisibility(
					View.INVISIBLE);
			findViewById(R.id.lib_detail_arrows).setVisibility(
					View.INVISIBLE);
		}
	}

	@Override
	public final void onItemChecked(int itemIndex, boolean checked) {
		hideChoices();
	}

	@Override
	public final void launchIntent(Intent i) {
		this.startActivity(i);
	}

	@Override
	public final void onBookDeleted(boolean deleteFile, BookItem item) {
		// Deletion goes through RecentActivity's shared routine with this store; the rebuild then
		// drops the row.
		RecentActivity.deleteBook(deleteFile, item, libraryStore, this);

		refreshList();
	}

	@Override
	public final boolean hasBook(String bookPath) {

		return libraryStore.isUnreadable(bookPath);
	}

	@Override
	public final void onItemClicked(int index) {
		// While a row is expanded, a tap only collapses it and rebuilds the list; it does not open
		// a book.
		if (adapter.isExpanded()) {
			hideChoices();
			adapter.collapseAll();
			refreshList();
			return;
		}

		boolean fileExists = true;

		String path = ((BookItem) items.get(index)).path;

		// A missing file has its record removed and the list rebuilt, and fileExists stays false,
		// so the reader is not launched.
		if (!(new File(path)).exists()) {
			fileExists = false;
			Toast.makeText(this,
					"电子书不存在，阅读记录已删除", Toast.LENGTH_SHORT)
					.show();
			libraryStore.removeBook(path, this);
			refreshList();
		}

		if (fileExists) {
			// The store's entry is looked up by the row's path and bundled under "bkintro", the
			// same key onActivityResult reads back.
			BookEntry book = libraryStore.findBook(((BookItem) items.get(index)).path);
			book.filePath = ((BookItem) items.get(index)).path;
			Intent i = new Intent(this, LocalBookReader.class);
			i.putExtra("bkintro", book.toBundle());
			i.putExtra("bacType", 3);
			startActivityForResult(i, 1);
		}
	}

	protected final void filterBySearch() {
		// Rebuilding first means the search applies to the full checkbox-filtered list, not to an
		// earlier search result.
		refreshList();
		String search = ((EditText) findViewById(R.id.lib_detail_search_edit))
				.getText().toString();

		// filter by search string
		for (int i = items.size() - 1; i >= 0; --i) {
			BookItem item = (BookItem) items.get(i);
			if (item.author.contains(search) || item.title.contains(search)) {
				continue;
			} else {
				items.remove(i);
			}
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onItemLongClicked(int index) {
		BookItem item = (BookItem) items.get(index);
		// Passes this as listener, so the dialog's choice arrives in onBookDeleted.
		DeleteDialog dialog = new DeleteDialog(this, "是否删除:\n《" + item.title
				+ "》？", item, this);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		// The reader returns the updated book under "bkintro"; replaceBook stores it before the
		// list is rebuilt.
		Bundle bookDetails = data.getBundleExtra("bkintro");
		BookEntry book = new BookEntry(bookDetails);
		libraryStore.replaceBook(book, this.getApplicationContext());
		refreshList();
	}

	@Override
	public void onClick(View v) {
		// onCreate makes the field unfocusable in touch mode, so it only takes focus once it has
		// been tapped.
		if (v.equals(findViewById(R.id.lib_detail_search_edit))) {
			v.setFocusableInTouchMode(true);
			v.requestFocus();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Raised while listeners are attached; switchMode clears it itself before its own
		// refreshList.
		suppressEvents = true;

		libraryStore = new BookLibrary(getApplicationContext());

		sharer = new BookSharer(this);
		adapter = new DetailListAdapter(this, items, this, sharer);

		setContentView(R.layout.detail_list);
		((ListView) findViewById(R.id.lib_detail_list)).setAdapter(adapter);

		Bundle bundle = getIntent().getExtras();
		// Type 0 selects formats mode; any other value, or a missing key, selects category mode.
		if (bundle.containsKey("type") && bundle.getInt("type") == 0) {
			formatsMode = true;
		} else {
			formatsMode = false;
		}

		findViewById(R.id.lib_detail_formats)
				.setOnClickListener(
						new DetailFlagOnClickListener(this));
		findViewById(R.id.lib_detail_category)
				.setOnClickListener(
						new DetailFlagOffClickListener(this));
		findViewById(R.id.lib_detail_library)
				.setOnClickListener(
						new LibraryNavigateListener(this));

		// UI handler
		((CheckBox) findViewById(R.id.lib_detail_brm_reading))
				.setOnCheckedChangeListener(new BrmCheckListener(this));

		((CheckBox) findViewById(R.id.lib_detail_umd_unread))
				.setOnCheckedChangeListener(new UmdCheckListener(this));
		((CheckBox) findViewById(R.id.lib_detail_txt_read))
				.setOnCheckedChangeListener(new TxtCheckListener(this));

		findViewById(R.id.lib_detail_slider_handler).setOnClickListener(
				new RecentNavigateListener(this));

		// UI handler ends
		EditText et = (EditText) findViewById(R.id.lib_detail_search_edit);

		et.setOnFocusChangeListener(new DetailSearchFocusListener(this));
		et.setFocusableInTouchMode(false);
		et.setOnClickListener(this);

		findViewById(R.id.lib_detail_search_btn).setOnClickListener(
				new DetailSearchClickListener(this));

		findViewById(R.id.lib_detail_list).setOnTouchListener(
				new DetailTouchListener(this));

		// Inverting first makes the target differ from the current mode, so switchMode takes its
		// mode-change branch and labels the boxes. Example: a requested formats mode (true)
		// becomes false, then switchMode(true, true) applies formats mode with the panel hidden.
		formatsMode = !formatsMode;
		switchMode(!formatsMode, true);

		suppressEvents = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back brings RecentActivity to the front and finishes this activity instead of returning
		// through the stack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(this, RecentActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
