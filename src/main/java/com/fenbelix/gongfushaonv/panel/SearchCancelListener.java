/*
 * Cancelling the loading dialog stops the running search in the panel's BookNoteManager; the
 * panel's searching flag is not changed here.
 */
package com.fenbelix.gongfushaonv.panel;

import android.content.DialogInterface;

final class SearchCancelListener implements DialogInterface.OnCancelListener {
	final FullSearchPanel owner;
	SearchCancelListener(FullSearchPanel owner)
	{
		this.owner = owner;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
	                owner.log("progress is cancelled.");
	                owner.searcher.stop();
		}
	}
