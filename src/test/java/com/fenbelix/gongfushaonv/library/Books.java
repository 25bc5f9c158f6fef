/*
 * Helpers the library tests use to write book files on emulated storage and to find rows in the
 * app's lists. Lookups read only rows a ListView has actually laid out, so they idle the main
 * looper first to let pending layout and adapter changes show. Waiting is bounded at 10 s and
 * never fails by itself.
 */
package com.fenbelix.gongfushaonv.library;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Test files and list lookups shared by the library tests. */
final class Books {

	/** Writes a UTF-8 TXT book of the given number of lines (a new file; parent dirs made). */
	static File txt(String path, int lines) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines; i++)
			sb.append("  这是第").append(i).append("行文字，用来测试书库的继续阅读。\n");
		Files.write(f.toPath(), sb.toString().getBytes("UTF-8"));
		return f;
	}

	/** Removes a directory tree left by an earlier run. */
	static void clear(File dir) {
		File[] children = dir.listFiles();
		if (children != null)
			for (File c : children)
				clear(c);
		// Children go first because File.delete does nothing to a directory that still has
		// entries.
		dir.delete();
	}

	/** The shown row (scrolled into view) whose view with the given id has the given text, or null. */
	static View row(ListView list, int id, String text) {
		// Math.max(1, ...) still scans the laid-out children once when the adapter reports no
		// rows.
		for (int p = 0; p < Math.max(1, list.getCount()); p++) {
			// Scrolls row p into view and lets the list lay it out; only then can it appear among
			// the children.
			list.setSelection(p);
			ShadowLooper.idleMainLooper();
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView t = list.getChildAt(i).findViewById(id);
				if (t != null && text.equals(t.getText().toString()))
					return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Texts of the given view id in all shown rows. */
	static String texts(ViewGroup list, int id) {
		ShadowLooper.idleMainLooper();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++)
			sb.append(((TextView) list.getChildAt(i).findViewById(id)).getText()).append('|');
		return sb.toString();
	}

	/** Idles the main looper (its clock moving on) until the condition holds (the app's background threads run meanwhile). */
	static void await(BooleanSupplier done) throws Exception {
		// Gives up after 10 s without failing, leaving the caller's next assertion to report it.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			// Moves the looper clock 20 ms per round, so delayed main-thread posts become due as
			// real time passes.
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}
}
