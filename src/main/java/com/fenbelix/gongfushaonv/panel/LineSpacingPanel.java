/*
 * Shows a seek bar for line spacing with a range of 0 to 20, starting from the reader's stored
 * spacing converted from pixels to dp. The minus and plus buttons move the bar by one step within
 * that range. Every change reaches the reader through the PanelSeekBarListener, which is tied to
 * the line-spacing seek type.
 */
package com.fenbelix.gongfushaonv.panel;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.db.ScreenScale;

public class LineSpacingPanel extends PanelBase implements
		View.OnClickListener {
	
	private static final String TAG = LineSpacingPanel.class.getSimpleName();
	
	private LinearLayout root;
	private SeekBar seekBar;
	
	private int lineSpacing;
	
	private ImageView subButton;
	private ImageView plusButton;
	
	public LineSpacingPanel(PanelManager host) {
    	super(host);
    	
    }

	@Override
	protected final void initData() {
		
		// setupLayout reads this value as the bar's initial progress, so it must be set before the
		// layout is built.
		lineSpacing = ScreenScale.pxToDp(reader.settings.lineSpace);
	}
	
	@Override
	protected final void log(String msg) {
		Logger.log(TAG, msg);
	}

	@Override
	protected final void setupLayout() {

		root = (LinearLayout) this.inflater.inflate(R.layout.panel_linespacing,
				this);

		root.setOnTouchListener(new ConsumeTouchListener());
		
		subButton = (ImageView) this.findViewById(R.id.panel_seekbar_sub);
		subButton.setOnClickListener(this);

		plusButton = (ImageView) this.findViewById(R.id.panel_seekbar_plus);
		plusButton.setOnClickListener(this);

		seekBar = (SeekBar) this.findViewById(android.R.id.progress);

		// This matches the upper limit of 20 that the plus button clamps to.
		seekBar.setMax(20);

		seekBar.setProgress(lineSpacing);

		PanelSeekBarListener listener = new PanelSeekBarListener(host,
				SeekType.SEEK_LINESPACING);

		seekBar.setOnSeekBarChangeListener(listener);
	}
	
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.panel_seekbar_sub:
			// Reads the bar again first, so a drag made since the last click is not lost; at 0 the
			// value stays 0.
			lineSpacing = seekBar.getProgress();
			
			if (lineSpacing > 0) {
				lineSpacing--;
			}

			seekBar.setProgress(lineSpacing);
			break;

		case R.id.panel_seekbar_plus:
			lineSpacing = seekBar.getProgress();
			
			if (lineSpacing < 20) {
				lineSpacing++;
			}

			seekBar.setProgress(lineSpacing);
			break;

		default:
			break;
		}
	}
}
