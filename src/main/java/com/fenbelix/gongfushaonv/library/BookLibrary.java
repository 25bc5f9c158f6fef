package com.fenbelix.gongfushaonv.library;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.book.BookInfo;
import com.fenbelix.gongfushaonv.book.BookParserFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Books are keyed by lowercased file path and persisted as a JSON array in app-private
 * library.json.
 */
public final class BookLibrary {

	/**
	 * HashMap of BookEntries. Key is file path to book.
	 */
	HashMap books; // filePath => BookEntry

	final String jsonFileName = "library.json";
	private ArrayList fileNames = null;
	private Map partFiles;
	private boolean loading = false;

	/**
	 * Only a missing library.json triggers seeding. A read or parse error leaves the map empty, or
	 * partly filled if it stops mid-array, and nothing is reseeded.
	 */
	public BookLibrary(Context ctx) {
		books = new HashMap();
		try {
			FileInputStream inputStream = ctx.openFileInput(jsonFileName);
			// read library.json
			byte[] bytes = new byte[inputStream.available()];
			inputStream.read(bytes);
			JSONArray array = new JSONArray(new String(bytes, "utf-8"));
			// parse json
			for (int i = 0; i < array.length(); i++) {
				JSONObject book = array.getJSONObject(i);
				BookEntry b = new BookEntry(book.toString());
				books.put(b.filePath.toLowerCase(), b);
			}
		} catch (FileNotFoundException e) {
			initLibrary(ctx.getResources(), ctx);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return array containing json objects for persistant data in serialized
	 *         form
	 */
	private ArrayList booksToJson() {
		ArrayList objs = new ArrayList();
		for (Object o : this.books.values().toArray()) {
			objs.add(((BookEntry) o).toJson());
		}
		return objs;
	}

	/**
	 * Does nothing if the destination exists, so a file left from an earlier run is kept as is.
	 */
	private static void copyAsset(Context ctx, String srcFileAsset, File dstfile) throws IOException {
		if (!dstfile.exists()) {
			InputStream in = ctx.getAssets().open(srcFileAsset);
			OutputStream out = new FileOutputStream(dstfile);
			byte[] buf = new byte[16384];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		}
	}

	/**
	 * Parts are concatenated in the order of their number N in "_part_N". Nothing is
	 * written if dst already exists.
	 */
	private static void mergeParts(Context ctx, ArrayList parts, String dst) throws IOException {

		if (!new File(dst).exists()) {
			Collections.sort(parts, new Comparator() {
				public int compare(Object a, Object b) {
					return partNumber((String) a) - partNumber((String) b);
				}
			});
			OutputStream out = new FileOutputStream(dst);
			byte[] buf = new byte[1024];
			for (int i = 0; i < parts.size(); i++) {
				InputStream in = ctx.getAssets().open((String) parts.get(i));
				int len;
				while ((len = in.read(buf)) != -1)
					out.write(buf, 0, len);
				out.flush();
				in.close();
			}
			out.close();
		}
	}

	private static int partNumber(String name) {
		String lower = name.toLowerCase();
		return Integer.parseInt(name.substring(lower.indexOf("_part_") + 6, lower.lastIndexOf(".")));
	}

	/**
	 * Seeds default books on first run. If storage is not mounted or a directory cannot be made,
	 * it returns before save, so library.json stays absent and the next launch tries again.
	 */
	private void initLibrary(Resources res, Context ctx) {
		// check if /sdcard/byread is available
		if ((!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {
			Toast.makeText(ctx, "没有存储卡，阅读和下载功能不能正常运行，请插入存储卡再运行悦书。", Toast.LENGTH_LONG).show();
			return;
		}

		File dir = new File("/sdcard/byread");
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				return;
			}
		}
		dir = new File("/sdcard/byread/.c");
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				return;
			}
		}
		try {
			// While loading is true, addFile renames each seeded file after its title and marks
			// it with status 1.
			loading = true;
			/** add default books if any **/
			partFiles = scanAssets(ctx);
			if (partFiles == null || partFiles.size() <= 0)
				throw new Exception();

			int size = partFiles.size();
			for (int i = 0; i < size; i++) {
				// scanAssets adds each key to fileNames exactly once, so index i gives the
				// matching partFiles key.
				ArrayList items = (ArrayList) partFiles.get(fileNames.get(i));
				final String dst = "/sdcard/byread/" + fileNames.get(i);
				try {
					if (items.size() > 1) {
						mergeParts(ctx, items, dst);
					} else {
						copyAsset(ctx, (String) items.get(0), new File(dst));
					}
					addFile(dst, ctx);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			loading = false;
		} catch (Exception ex) {
			ex.printStackTrace();
			

			/** add second.umd **/
			{

				final int id = R.raw.second;
				final int coverId = R.raw.secondcover;
				final String dst = "/sdcard/byread/态度决定一切.umd";

				// Uses the same underscore naming as BookEntry. BookEntry then rewrites this file
				// as JPEG from the decoded bitmap.
				final String dstCover = "/sdcard/byread/.c/" + dst.replace("/", "_");
				try {
					// copy book to destination
					InputStream in = res.openRawResource(id);
					OutputStream out = new FileOutputStream(new File(dst));
					byte[] buf = new byte[16384];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					in.close();
					out.close();
					// copy cover to destination
					in = res.openRawResource(coverId);
					out = new FileOutputStream(new File(dstCover));
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					in.close();
					out.close();
					BookEntry entry = new BookEntry();
					entry.filePath = dst;
					entry.title = "态度决定一切";
					entry.coverPath = dstCover;
					entry.author = "罗曼·W·皮尔";
					entry.position = 0;
					entry.startIndex = 0;
					entry.startOffset = 0;
					entry.lastReadTime = System.currentTimeMillis();
					entry.progress = 0;
					entry.status = 1;
					entry.cover = BitmapFactory.decodeFile(entry.coverPath);
					// A null ctx skips per-book saving. The single save at the end writes all
					// entries.
					this.addBook(entry, null);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			/** add first.brm **/
			{
				final int id = R.raw.first;
				final int coverId = R.raw.firstcover;
				final String dst = "/sdcard/byread/流氓老师.brm";
				final String dstCover = "/sdcard/byread/.c/" + dst.replace("/", "_");
				try {
					// copy book to destination
					InputStream in = res.openRawResource(id);
					OutputStream out = new FileOutputStream(new File(dst));
					byte[] buf = new byte[16384];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					in.close();
					out.close();
					// copy cover to destination
					in = res.openRawResource(coverId);
					out = new FileOutputStream(new File(dstCover));
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					in.close();
					out.close();
					BookEntry entry = new BookEntry();

					entry.filePath = dst;
					entry.title = "流氓老师";
					entry.coverPath = dstCover;
					entry.author = "夜独醉";
					entry.position = 0;
					entry.startIndex = 0;
					entry.startOffset = 0;
					entry.lastReadTime = System.currentTimeMillis();
					entry.progress = 0;
					entry.status = 1;
					entry.cover = BitmapFactory.decodeFile(entry.coverPath);
					this.addBook(entry, null);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			/** add book usage file **/
			{
				// This resource has no cover, so decodeFile finds no file and returns null, and
				// BookEntry sets coverPath to "".
				final int id = R.raw.third;
				final String dst = "/sdcard/byread/使用指南.txt";
				final String dstCover = "/sdcard/byread/.c/" + dst.replace("/", "_");
				try {
					// copy book to destination
					InputStream in = res.openRawResource(id);
					OutputStream out = new FileOutputStream(new File(dst));
					byte[] buf = new byte[16384];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					in.close();
					out.close();
					BookEntry entry = new BookEntry();
					entry.filePath = dst;
					entry.title = "使用指南";
					entry.coverPath = dstCover;
					entry.author = "悦书";
					entry.position = 0;
					entry.startIndex = 0;
					entry.startOffset = 0;
					entry.lastReadTime = System.currentTimeMillis();
					entry.progress = 0;
					entry.status = 1;
					entry.cover = BitmapFactory.decodeFile(entry.coverPath);
					this.addBook(entry, null);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Runs after either branch, including after partial asset seeding.
		loading = false;
		save(ctx);
	}

	/**
	 * Groups book assets (.umd, .txt, .brm, any case) by target name, so "x_part_1.umd" and
	 * "x_part_2.umd" both map to "x.umd". fileNames keeps each key once, in first-seen order.
	 * Returns null if the asset list cannot be read.
	 */
	private Map scanAssets(Context ctx) {
		String[] assetFiles = null;
		try {
			assetFiles = ctx.getAssets().list("");
		} catch (IOException e) {
			e.printStackTrace();
		}

		Map<String, ArrayList<String>> groups = null;
		if (assetFiles != null) {
			fileNames = new ArrayList();
			groups = new HashMap<String, ArrayList<String>>();
			for (int i = 0; i < assetFiles.length; i++) {
				String filename = assetFiles[i].toLowerCase();
				if (filename.endsWith(".umd") || filename.endsWith(".txt") || filename.endsWith(".brm")) {

					String key = "";
					ArrayList<String> values = null;
					if (filename.contains("_part_")) {
						// Indexes found in the lowercased name are applied to the original name.
						// This relies on lowercasing keeping the length.
						key = assetFiles[i].substring(0, filename.indexOf("_part_")) + assetFiles[i].substring(filename.lastIndexOf("."));
						if (groups.containsKey(key)) {
							values = groups.get(key);
						} else {
							values = new ArrayList<String>();
							fileNames.add(key);
						}
					} else {
						key = assetFiles[i];
						values = new ArrayList<String>();
						fileNames.add(key);
					}
					values.add(assetFiles[i]);
					groups.put(key, values);
				}
			}
		}
		return groups;
	}

	/**
	 * @return number of files in files param which are in the library.
	 */
	public final int countInLibrary(File[] files) {
		int count = 0;
		for (int i = 0; i < files.length; i++) {
			if (containsBook(files[i].getAbsolutePath().toLowerCase()))
				count++;
		}
		return count;
	}

	/**
	 * @param file
	 *            path in library
	 * @return the cover art as a Bitmap for that book or null.
	 */
	public final Bitmap getCover(String file) {
		// Returns null when the book is not listed, has no cover path, or its cover file no longer
		// exists.
		if (!containsBook(file.toLowerCase()))
			return null;
		else {
			BookEntry b = (BookEntry) books.get(file.toLowerCase());
			String coverFile = b.coverPath;
			if (coverFile == null)
				return null;
			if (!new File(coverFile).exists())
				return null;
			return BitmapFactory.decodeFile(coverFile);
		}
	}

	/**
	 * Serialize data into json and save to internal storage
	 * @param ctx
	 */
	public final void save(Context ctx) {
		// sync json
		if (ctx != null) {
			// Each call rewrites the whole file from the current map. A null ctx means no write.
			FileOutputStream file = null;
			try {
				file = ctx.openFileOutput(this.jsonFileName, Context.MODE_PRIVATE);
				JSONArray arr = new JSONArray();
				ArrayList l = this.booksToJson();
				for (int i = 0; i < l.size(); i++)
					arr.put(l.get(i));
				file.write(arr.toString().getBytes("utf-8"));
				file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Add a book to the lib
	 * @param b book info
	 * @return true if added, false if book is in the library already
	 */
	public final boolean addBook(BookInfo b, Context ctx) {
		// Duplicates are detected by lowercased path. With a null ctx the book is only added in
		// memory.
		if (containsBook(b.filePath.toLowerCase()))
			return false;
		BookEntry be = new BookEntry(b);
		books.put(be.filePath.toLowerCase(), be);
		// sync json
		if (ctx != null) {
			this.save(ctx);
		}
		return true;
	}

	/**
	 * Replaces a book entry already in the library
	 * <br>transfers cover
	 */
	public final boolean replaceBook(BookEntry be, Context ctx) {
		if (!containsBook(be.filePath.toLowerCase())) {
			return false;
		}
		// The stored entry's cover path replaces whatever be carried.
		if (((BookEntry) books.get(be.filePath.toLowerCase())).coverPath != null)
			be.coverPath = ((BookEntry) books.get(be.filePath.toLowerCase())).coverPath;

		books.put(be.filePath.toLowerCase(), be);
		if (ctx != null) {
			this.save(ctx);
		}
		return true;
	}

	/**
	 * status: 0 for a parsed file, 1 for a seeded file, 3 when parsing
	 * failed. isUnreadable tests for 3. An unparseable file is still stored, and false is returned.
	 */
	public final boolean addFile(String filepath, Context ctx) {
		if (containsBook(filepath.toLowerCase()))
			return false;
		BookParserFactory bpf = new BookParserFactory();
		BookInfo b = bpf.parseBook(filepath);
		BookEntry entry;
		boolean success = true;
		if (b != null) {
			entry = new BookEntry(b);
			entry.status = 0;
			if (loading) {
				entry.status = 1;
				entry.lastReadTime = System.currentTimeMillis();
				// "/sdcard/byread/a.umd" with title "b" becomes "/sdcard/byread/b.umd". The entry
				// takes the new path whatever renameTo returns.
				entry.filePath = "/sdcard/byread/" + entry.title + entry.filePath.substring(entry.filePath.lastIndexOf("."));
				File temp = new File(filepath);
				temp.renameTo(new File(entry.filePath));
				success = true;
			}
		} else {
			entry = new BookEntry();
			entry.filePath = filepath;
			entry.status = 3;
			success = false;
		}

		books.put(entry.filePath.toLowerCase(), entry);

		// sync json
		if (ctx != null) {
			this.save(ctx);
		}
		return success;
	}

	public final void removeBook(String filepath, Context ctx) {
		// Saves only when something was in the library.
		if (this.containsBook(filepath.toLowerCase())) {
			books.remove(filepath.toLowerCase());
			// sync json
			if (ctx != null) {
				this.save(ctx);
			}
		}
	}

	public final boolean containsBook(String path) {
		// Lowercases the key itself, so callers may pass any case.
		return books.containsKey(path.toLowerCase());
	}

	/**
	 * @return true if book is in database with error status
	 */
	public final boolean isUnreadable(String key) {
		// Returns true for a null key and false for a key not in the library. Otherwise it is true
		// only for status 3, or on any exception.
		if (key == null) {
			return true;
		}
		try {
			String lowerKey = key.toLowerCase();
			if (!this.containsBook(lowerKey)) {
				return false;
			}
			BookEntry b = (BookEntry) books.get(lowerKey);
			if (b == null) {
				return true;
			}
			return b.status == 3;
		} catch (Exception ex) {
		}
		return true;
	}

	/**
	 * key must be non-null. The exact lookup is tried first, then the lowercased one, which
	 * matches how keys are stored.
	 */
	public final BookEntry findBook(String key) {
		BookEntry found = (BookEntry) this.books.get(key);
		if (found != null)
			return found;
		return (BookEntry) this.books.get(key.toLowerCase());
	}
}
