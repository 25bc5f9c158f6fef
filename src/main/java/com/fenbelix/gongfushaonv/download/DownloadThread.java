/*
 * Worker that downloads one DownloadItem into the "byread" folder on external storage, resuming
 * from item.progress. It changes the shared item object and posts it to the handler given to
 * setHandler, which must be set before start. The static running map is the stop signal: removing
 * an item's id ends its thread.
 */
package com.fenbelix.gongfushaonv.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.db.UrlBuilder;
import com.fenbelix.gongfushaonv.network.NetworkManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class DownloadThread extends Thread {
	/**
	 * The running thread of each item id. Removing an id stops that download alone at the next
	 * read, as does a newer thread for the same id.
	 */
	public static final Map running = Collections.synchronizedMap(new HashMap());
	private final String rootDir = Environment.getExternalStorageDirectory() + "/byread";
	private Handler handler;
	private Context context;
	private DownloadItem item;
	private File saveDir;
	private HttpURLConnection connection = null;

	public DownloadThread(Context context, DownloadItem item) {
		// Registering here replaces any older thread for this id; that thread stops after its
		// current read, without posting 12, since the id is still present.
		running.put(item.id, this);
		this.context = context;
		this.item = item;
		saveDir = new File(rootDir);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	 @Override
	public final void run() {
		try {
			connection = NetworkManager.getInstance(context).openConnection(
					UrlBuilder.buildUrl(item.url));
			// Asks for the bytes from progress onward, e.g. "bytes=20480-". A 206 answer sends only
			// those bytes; a 200 answer sends the whole file, so writing starts again at 0.
			connection.setRequestProperty("Range", "bytes=" + item.progress + "-");
			connection.connect();

			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				item.progress = 0;
			}
			// -1 when the server sends no length; the size is then known when the body ends.
			int length = connection.getContentLength();
			// With progress 20480 and a 206 body of 10000 bytes, size is 30480; with no length it
			// is progress - 1 until the stream ends.
			item.size = item.progress + length;

			// 响应成功
			if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
				item.connected = 1;
			} else {
				item.state = 4;

				Message msg = new Message();
				msg.what = -99;
				msg.obj = item;
				msg.getData().putInt("code", responseCode);
				handler.sendMessage(msg);
				return;
			}

			// 如果目录没有
			if (!saveDir.exists()) {
				saveDir.mkdirs();
			}

			// 本地下载文件
			File saveFile = new File(saveDir, item.name + "." + item.extension);
			// A name that resolves outside the folder throws here and ends as -100.
			if (!isInsideDir(saveDir, saveFile)) {
				throw new IOException("Invalid file name: " + saveFile.getPath());
			}
			item.filePath = saveFile.getPath();

			Logger.log("DownloadThread", item.filePath);
			// Stores the path from "/sdcard" on, e.g. "/storage/sdcard/byread/a.txt" becomes
			// "/sdcard/byread/a.txt".
			if (item.filePath.indexOf("/sdcard") > 0) {
				item.filePath = item.filePath.substring(item.filePath.indexOf("/sdcard"));
			}
			Logger.log("DownloadThread", item.filePath);

			// 输入流
			InputStream is = connection.getInputStream();

			// 本地文件输出流
			RandomAccessFile raf = new RandomAccessFile(saveFile, "rw");
			raf.seek(item.progress);

			// 接收缓冲区
			byte[] buffer = new byte[1024 * 10];
			int len = 0;

			// 接收数据
			while ((len = is.read(buffer, 0, buffer.length)) != -1 && running.get(item.id) == this) {
				// 延时
				Thread.sleep(500);

				// 本地写入数据
				raf.write(buffer, 0, len);
				item.progress += len;

				// 下载完成
				if (length >= 0 && item.progress >= item.size) {
					item.progress = item.size;
					item.state = 3;

					Message msg = new Message();
					msg.what = 3;
					msg.obj = item;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = item;
					handler.sendMessage(msg);
				}
			}
			// len is -1 only when the stream ended, not when the loop left for a removed id, so a
			// stopped download of unknown length is not marked done.
			if (length < 0 && len == -1) {
				item.size = item.progress;
				item.state = 3;

				Message msg = new Message();
				msg.what = 3;
				msg.obj = item;
				handler.sendMessage(msg);
			}
			is.close();
			raf.close();
		} catch (Exception e) {
			item.state = 4;

			Message msg = new Message();
			msg.what = -100;
			msg.obj = item;
			handler.sendMessage(msg);

			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}

			// 下载暂停
			if (!running.containsKey(item.id)) {
				item.state = 2;

				Message msg = new Message();
				msg.what = 12;
				msg.obj = item;
				handler.sendMessage(msg);
			} else if (running.get(item.id) == this) {
				running.remove(item.id);
			}
		}
	}
}
