/*
 * Callback for RemindDialog: receives 0 after OK and 1 after close.
 */
package com.fenbelix.gongfushaonv.dialog;

public interface RemindResultListener {
	void onResult(int result);
}
