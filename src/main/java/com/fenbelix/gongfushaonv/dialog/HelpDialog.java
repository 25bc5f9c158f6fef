/*
 * Shows the help screen and keeps one preference, under the helpNotify string key, that decides
 * whether the screen pops up on its own. showIfNeeded is the only way to build the dialog: it
 * reads the preference and shows the dialog when asked to or when the preference is false. The
 * checkbox and the close button share one touch handler, which writes the preference on each press
 * of the box and gives the close button pressed feedback before dismissing.
 */
package com.fenbelix.gongfushaonv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.SettingsPrefs;

public final class HelpDialog extends Dialog implements View.OnTouchListener
{
	private boolean notifyEnabled = false;
	private CheckBox notifyCheckBox;
	private Button closeButton;

	/**
	 * Private so callers go through showIfNeeded; notifyEnabled only sets the checkbox's starting
	 * look.
	 */
	private HelpDialog(Context context, boolean notifyEnabled)
	{
		super(context, R.style.noback_dialog);
		this.notifyEnabled = notifyEnabled;
	}

	public static void showIfNeeded(Context context, boolean needShow)
	{
		boolean notifyEnabled = SettingsPrefs.getBoolean(context,
				context.getString(R.string.helpNotify));

		// Example: with needShow false and the preference true, nothing is shown; with the
		// preference false, the dialog shows even when needShow is false.
		if (needShow || !notifyEnabled)
		{
			HelpDialog dialog = new HelpDialog(context, notifyEnabled);
			dialog.show();
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_help);

		this.notifyCheckBox = ((CheckBox) findViewById(R.id.help_dia_notify_checkbox));
		this.notifyCheckBox.setFocusable(true);
		this.notifyCheckBox.setClickable(true);
		// When the preference is false, the checkbox keeps its layout defaults.
		if (this.notifyEnabled)
		{
			this.notifyCheckBox
					.setButtonDrawable(R.drawable.comment_edit_checkbox_on);
			this.notifyCheckBox.setChecked(true);
		}
		this.notifyCheckBox.setOnTouchListener(this);

		this.closeButton = ((Button) findViewById(R.id.help_dia_closebutton));
		this.closeButton.setOnTouchListener(this);
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		int action = event.getAction();
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				if (v.equals(this.notifyCheckBox))
				{
					// The decision uses isChecked at touch-down, before the checkbox's own click
					// toggles it, so the saved value is the state the box is about to take.
					if (this.notifyCheckBox.isChecked())
					{
						this.notifyCheckBox
								.setButtonDrawable(R.drawable.comment_edit_checkbox_off);

						SettingsPrefs.saveBoolean(getContext(),
								getContext().getString(
										R.string.helpNotify), false);
					}
					else
					{
						this.notifyCheckBox
								.setButtonDrawable(R.drawable.comment_edit_checkbox_on);

						SettingsPrefs.saveBoolean(getContext(),
								getContext().getString(
										R.string.helpNotify), true);
					}
				}
				else if (v.equals(this.closeButton))
				{
					this.closeButton.setBackgroundResource(R.drawable.del_bt_dn);
					this.closeButton.setTextColor(getContext().getResources().getColor(R.color.dialog_but_font_down));
				}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				if (v.equals(this.closeButton))
				{
					this.closeButton
							.setBackgroundResource(R.drawable.del_bt_normal);
					this.closeButton.setTextColor(getContext().getResources().getColor(R.color.dialog_but_font_up));
					dismiss();
				}
				break;
			// Any other action, such as a cancelled gesture, returns the close button to its
			// normal look without dismissing.
			default:
				if (v.equals(this.closeButton))
				{
					this.closeButton
							.setBackgroundResource(R.drawable.del_bt_normal);
					this.closeButton.setTextColor(getContext().getResources().getColor(R.color.dialog_but_font_up));
				}
				break;
		}

		// False lets the checkbox still toggle itself on click, which keeps isChecked in step with
		// the saved value.
		return false;
	}
}
