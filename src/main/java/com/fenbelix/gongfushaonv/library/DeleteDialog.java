/*
 * Confirmation dialog for deleting a book item, which reports the choice and the delete-file
 * checkbox to the host.
 */
package com.fenbelix.gongfushaonv.library;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;

final class DeleteDialog extends Dialog implements View.OnClickListener {
	
	BookListListener host;
	BookItem target;
	Button yesButton;
	
	public DeleteDialog(Context context, String title, BookItem item, BookListListener host) {
		super(context, R.style.noback_dialog);
		// requestWindowFeature has to run before setContentView, otherwise Android rejects the
		// feature request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.detail_del_list);
		this.host = host;
		((TextView) this.findViewById(R.id.TextView01)).setText(title);
		yesButton = (Button) this.findViewById(R.id.lib_det_delFile_yesButton);
		yesButton.setOnClickListener(this);
		this.findViewById(R.id.NoButton).setOnClickListener(this);
		this.target = item;
	}
	
	public final void onClick(View v) {
		// Only the yes button notifies the host, passing whether lib_det_delfile is checked; both
		// buttons dismiss the dialog at the end.
		if (v == yesButton) {
			CheckBox box = (CheckBox) this.findViewById(R.id.lib_det_delfile);
			boolean checked = box.isChecked();
			host.onBookDeleted(checked, target);
		}
		this.dismiss();
	}

}
