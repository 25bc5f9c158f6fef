/*
 * Imports a batch of book file paths into activity.libraryStore on a background thread while a
 * non-cancelable LoadingDialog, kept in activity.progressDialog, shows progress. Each path is
 * passed to addFile and counted as a success or a failure, and countImported runs for every path
 * either way. After each file the running totals and the batch size go to onProgressUpdate. At the
 * end the dialog is dismissed and cleared, the store and list are reloaded, and a toast reports
 * the totals.
 */
package com.fenbelix.gongfushaonv.library;

import android.os.AsyncTask;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

final class ImportBooksTask extends AsyncTask {

	final LibraryActivity activity;
	private int successCount;
	private int failCount;
	
	ImportBooksTask(LibraryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		final String paths[] = (String[]) params;
		String curPath;
		
		for (int i=0, n=paths.length; i<n; i++) {
			curPath = paths[i];
			if (activity.libraryStore.addFile(curPath, null))
				successCount++;
			else
				failCount++;
			
			LibraryActivity.countImported(activity, curPath);
			// For three paths where the first imports and the second fails, the second update
			// carries {1,1,3}, and the dialog shows 第2/3本.
			this.publishProgress(new Integer[]{successCount, failCount, n});
		}

		return 0L;
	}

	@Override
	protected final void onPostExecute(Object result) {
		activity.progressDialog.dismiss();
		activity.progressDialog = null;
		
		activity.refreshStore();
		activity.reloadList();
		
		String info = "成功导入" + successCount + "本";
		// The failure part is added only when something failed: 2 successes and 1 failure give
		// 成功导入2本，失败1本.
		if (failCount>0)
			info += "，失败" + failCount + "本";
		Toast.makeText(activity.getApplicationContext(),info,Toast.LENGTH_SHORT).show();
	}

	@Override
	protected final void onPreExecute() {
		activity.progressDialog = new LoadingDialog(activity);
		activity.progressDialog.setCancelable(false);
		activity.progressDialog.setMessage("开始导入...");
		activity.progressDialog.show();
		
		// Counters are zeroed on the UI thread before doInBackground starts counting.
		successCount = 0;
		failCount = 0;
	}

	@Override
	protected final void onProgressUpdate(Object[] values) {
		Integer[] counts = (Integer[])values;
		activity.progressDialog.setMessage("正在导入第" + (counts[0]+counts[1]) + "/" + counts[2] + "本…");
	}
}
