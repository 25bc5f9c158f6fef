/*
 * Shared setup for the pay screens. It sets window flags and creates an inflater for this
 * activity.
 */
package com.fenbelix.gongfushaonv.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Base of the pay screens: full screen without a title bar. Subclasses set their own content view
 * and title; the list adapters inflate their rows through inflater.
 */
public class PayBaseActivity extends Activity {
	protected TextView titleText;
	protected LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before any content is added, so subclasses call
		// setContentView only after super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = LayoutInflater.from(this);
	}
}
