/*
 * Carries out the menu row the user tapped for the dialog's download item, acting only when the
 * item's state allows it, and then dismisses the menu. Open launches LocalBookReader for state 3.
 * Start and pause flip the state between 2 and 1 and tell the handler with what 11 or 12. Delete
 * hands over to DeleteConfirmDialog, which later sends what 13.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.download.DownloadThread;
import com.fenbelix.gongfushaonv.library.BookEntry;
import com.fenbelix.gongfushaonv.library.BookLibrary;
import com.fenbelix.gongfushaonv.reader.LocalBookReader;

final class DownloadMenuItemClickListener implements
		AdapterView.OnItemClickListener
{
	final DownloadMenuDialog dialog;

	DownloadMenuItemClickListener(DownloadMenuDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id)
	{
		switch (position)
		{
			case 0:
				// 打开
				if (this.dialog.book.state == 3)
				{
					Intent intent = null;
					BookLibrary library = new BookLibrary(this.dialog.activity);

					BookEntry bookIntro = null;

					Logger.debug("DownloadDialog", "bookPath1="
							+ this.dialog.book.filePath);

					// A book already in the library reopens from its saved entry; otherwise a
					// fresh entry starts at the beginning, with position and offsets at zero.
					if (library.containsBook(this.dialog.book.filePath))
					{
						bookIntro = library.findBook(this.dialog.book.filePath);
					}
					else
					{
						bookIntro = new BookEntry();
						bookIntro.filePath = this.dialog.book.filePath;
						bookIntro.position = 0L;
						bookIntro.startOffset = 0;
						bookIntro.startIndex = 0;
					}

					// The reader gets the entry as a bundle under "bkintro" and is started for a
					// result with request code 1 on the download activity.
					intent = new Intent(this.dialog.activity, LocalBookReader.class);

					intent.putExtra("bacType", 0);
					intent.putExtra("bkintro", bookIntro.toBundle());
					this.dialog.activity.startActivityForResult(intent, 1);
				}
				break;
			case 1:
				// 开始
				if (this.dialog.book.state == 2)
				{
					// The state is changed before the message is sent, so the handler receives the
					// item already in state 1.
					this.dialog.book.state = 1;
					Message msg = new Message();
					msg.what = 11;
					msg.obj = this.dialog.book;
					this.dialog.handler.sendMessage(msg);
				}
				break;
			case 2:
				// 暂停
				if (this.dialog.book.state == 1)
				{
					// Stops this item's DownloadThread alone.
					DownloadThread.running.remove(this.dialog.book.id);
					this.dialog.book.state = 2;
					Message msg = new Message();
					msg.what = 12;
					msg.obj = this.dialog.book;
					this.dialog.handler.sendMessage(msg);
				}
				break;
			case 3:
				// 删除
				DeleteConfirmDialog dialog = new DeleteConfirmDialog(
						this.dialog.activity, this.dialog.handler, this.dialog.book);
				dialog.show();
				break;
		}
		// Reached after every row, including rows whose state check failed, so a tap always closes
		// the menu.
		this.dialog.dismiss();
	}
}
