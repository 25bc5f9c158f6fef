/*
 * Test helpers and two tests that drive the app under Robolectric the way a device would. install
 * runs before each test here: it grants every requested permission, clears the app's folder on the
 * card, and mocks external storage as mounted with free space. launch and startedBy follow the
 * splash screen by polling the main looper until an activity asks to start another, then building
 * that one from the same intent. screenshot renders a screen to a PNG under target, and other test
 * classes reuse launch.
 */
package com.fenbelix.gongfushaonv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;


import com.fenbelix.gongfushaonv.library.RecentActivity;
import com.fenbelix.gongfushaonv.reader.LocalBookReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

/**
 * The host's part of starting the app, as a device does it: the permissions of an old-target install,
 * the device storage at the code's "/sdcard", the launcher intent, and the hand-over after the splash.
 * Start: mvn -q test -Dtest=AppHost (a screenshot lands in target/recent.png);
 * open a book as a file manager does: mvn -q test -Dtest=AppHost#openFile -Dbook=/sdcard/some.txt
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class AppHost {

	@Before
	public void installApp() throws Exception {
		install();
	}

	/** Installs the app as an old-target install does: its permissions granted, the storage at "/sdcard". */
	public static void install() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// GET_PERMISSIONS is needed for requestedPermissions to be filled; everything the manifest
		// asks for is then granted at once.
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS);
		Shadows.shadowOf(app).grantPermissions(info.requestedPermissions);
		File sdcard = new File("/sdcard");
		// Made on the host file system: under Robolectric this path is a real directory on the
		// machine running the tests.
		sdcard.mkdirs();
		// a new install: the app's own folder on the card starts empty, as its private data does
		deleteTree(new File(sdcard, "byread"));
		// The app's external storage then resolves to that directory, reported as mounted.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(sdcard.getPath()));
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// StatFs on the card reports 100000 blocks, 90000 of them free and 90000 available.
		ShadowStatFs.registerStats(sdcard, 100000, 90000, 90000);
	}

	/**
	 * Deletes children before their folder, since File.delete fails on a non-empty directory. A
	 * missing path does nothing: listFiles gives null and delete returns false.
	 */
	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				deleteTree(c);
		f.delete();
	}

	/** Starts the app through its launcher intent and returns the screen the splash hands on to. */
	public static Activity launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		// setup runs the launcher through create, start and resume. startedBy then waits 1400 ms
		// plus its own 2000 ms margin for the next screen.
		return startedBy(Robolectric.buildActivity(MainActivity.class, launcher).setup().get(), 1400);
	}

	/** Lets the activity's own timers run for the given time, then builds the activity it started. */
	public static Activity startedBy(Activity activity, long millis) throws Exception {
		// Wall-clock deadline: with 1400 passed in, polling stops after 3400 ms at most.
		long end = System.currentTimeMillis() + millis + 2000;
		Intent next;
		// peek leaves the intent queued. Each round sleeps 50 ms and then runs what is due on the
		// main looper, so delayed posts get a chance to fire.
		while ((next = Shadows.shadowOf(activity).peekNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// Takes the intent off the queue. If none came by the deadline, next is null and the next
		// line throws, failing the test.
		next = Shadows.shadowOf(activity).getNextStartedActivity();
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		// The next screen is built from the captured intent, so it sees the extras and data the
		// previous screen set.
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	public static File screenshot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// Runs pending main-looper work first so that posted updates appear in the picture.
		ShadowLooper.idleMainLooper();
		// Sized to the decor view; createBitmap throws if either size is 0.
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(b));
		// Relative to the working directory; the target folder must already exist for the stream
		// to open.
		File out = new File("target", name + ".png");
		try (FileOutputStream os = new FileOutputStream(out)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		return out;
	}

	@Test
	public void start() throws Exception {
		Activity recent = launch();
		assertEquals(RecentActivity.class, recent.getClass());
		ListView list = recent.findViewById(R.id.lib_rct_list);
		// A fresh install shows three entries in the recent list.
		assertEquals(3, list.getAdapter().getCount());
		// install cleared the app's folder on the card, so this guide must have been written by
		// the first start.
		assertTrue(new File("/sdcard/byread/使用指南.txt").isFile());
		screenshot(recent, "recent");
	}

	@Test
	public void openFile() throws Exception {
		String given = System.getProperty("book", "");
		// -Dbook picks the file. Without it, a small UTF-8 book with one chapter heading is
		// written to the card first.
		File book = new File(given.isEmpty() ? "/sdcard/一本书.txt" : given);
		if (given.isEmpty())
			java.nio.file.Files.write(book.toPath(), "第一章\n\n  这是一本用来试着打开的书。\n".getBytes("UTF-8"));
		// A VIEW intent with a file URI, as a file manager sends, goes to the launcher activity in
		// place of the launcher intent.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(book));
		Activity reader = startedBy(Robolectric.buildActivity(MainActivity.class, view).setup().get(), 1400);
		// The splash must hand the file on to the local reader.
		assertEquals(LocalBookReader.class, reader.getClass());
		screenshot(reader, "reader");
	}
}
