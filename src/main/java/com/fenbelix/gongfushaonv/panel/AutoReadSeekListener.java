/*
 * Turns the auto-read slider position into a speed value for the reader. The panel's mode picks
 * the formula, and the raw progress is stored in that mode's own field, so each mode keeps its own
 * slider position. Every result goes out through the panel's host as a setAutoReadSpeed int
 * command.
 */
package com.fenbelix.gongfushaonv.panel;

import android.widget.SeekBar;

final class AutoReadSeekListener implements SeekBar.OnSeekBarChangeListener {
	final AutoReadPanel autoReadPanel;

	AutoReadSeekListener(AutoReadPanel autoreadpanel) {
		autoReadPanel = autoreadpanel;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		int time;
		autoReadPanel.log((new StringBuilder("onProgressChanged() mode= "))
				.append(autoReadPanel.mode).toString());
		autoReadPanel
				.log((new StringBuilder("onProgressChanged()  progress= "))
						.append(progress).toString());
		autoReadPanel.log((new StringBuilder("onProgressChanged()  max= "))
				.append(seekBar.getMax()).toString());
		switch (autoReadPanel.mode) {
		case 0: // 按像素滚动
			// Mode 0 maps progress to progress / 2 + 1 with integer division, so progress 0 gives
			// 1 and progress 9 gives 5.
			autoReadPanel.pixelProgress = progress;
			time = progress / 2 + 1;
			autoReadPanel.host.sendIntCommand(ReaderAction.setAutoReadSpeed,
					time);
			autoReadPanel.log((new StringBuilder(
					"onProgressChanged auto read speed: ")).append(time)
					.toString());
			break;

		case 1: // 按时间翻页
			autoReadPanel.pageProgress = progress;
			// Mode 1 counts down: progress 8 gives 1000 * 30 = 30000, which the log below prints
			// as 30. Moving the bar right shortens the value, and it reaches zero at progress 38.
			time = 1000 * (38 - progress);
			autoReadPanel.host.sendIntCommand(ReaderAction.setAutoReadSpeed,
					time);
			autoReadPanel.log((new StringBuilder(
					"onProgressChanged auto read time: ")).append(time / 1000)
					.toString());
			break;

		default:
			break;
		}
	}

	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	public final void onStopTrackingTouch(SeekBar seekbar) {
	}
}
