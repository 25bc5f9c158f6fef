/*
 * Sends one setting command per slider move, choosing the action and the offset from the SeekType
 * given at construction. fromUser is not checked, and Android also calls onProgressChanged for
 * programmatic setProgress calls.
 */
package com.fenbelix.gongfushaonv.panel;

import android.widget.SeekBar;

import com.fenbelix.gongfushaonv.db.Logger;

public final class PanelSeekBarListener implements SeekBar.OnSeekBarChangeListener{
	private SeekType seekMode;
	private PanelManager panelManager;
	
	public PanelSeekBarListener(PanelManager panelmanager, SeekType seekmode) {
		this.panelManager = panelmanager;
		this.seekMode = seekmode;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch(seekMode){
		case SEEK_FONT:
			// The offsets map progress 0 to font size 14 and to brightness 10; line spacing passes
			// progress unchanged.
			panelManager.sendIntCommand(ReaderAction.setFontSize, progress +14);
			break;
		case SEEK_BRIGHTNESS:
			Logger.log("BrightnessPanel", "onProgressChanged brightness: "+progress);
			panelManager.sendIntCommand(ReaderAction.setBrightness, progress +10);
			break;
		case SEEK_LINESPACING:
			panelManager.sendIntCommand(ReaderAction.setLineSpacing, progress);
			break;
		default:
			break;
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
