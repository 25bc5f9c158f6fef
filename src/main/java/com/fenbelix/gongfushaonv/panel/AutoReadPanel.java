/*
 * Auto-read settings panel. initData copies the on/off flag, the mode and both speed values from
 * the reader's settings into fields, and setupLayout reads those fields to build the switch, two
 * mode buttons, a 0–35 seek bar and −/+ step buttons. Mode 0 uses pixelProgress and mode 1 uses
 * pageProgress. Switching modes sends setAutoReadMode through the host and loads that mode's
 * stored value into the one shared seek bar. Bar changes go to AutoReadSeekListener; the step
 * buttons reach it too, because setProgress notifies the registered listener when the value
 * changes.
 */
package com.fenbelix.gongfushaonv.panel;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.reader.ReaderSettings;

public class AutoReadPanel extends PanelBase implements View.OnClickListener{
	private static final String logTag = AutoReadPanel.class.getSimpleName();

	private LinearLayout root ;
	
	private SeekBar speedSeekBar;
    private ImageView pixelModeButton;
    private ImageView pageModeButton;
    private ImageView switchButton;
    private ImageView subButton;
	private ImageView plusButton;
	
	/**
	 * Seek positions for mode 0 and mode 1, derived in initData; a mode switch loads the matching
	 * one into the bar.
	 */
	int pixelProgress;
	int pageProgress;
	int mode;
	private boolean autoReadOn;

	
	public AutoReadPanel(PanelManager host) {
		super(host);
	}
	
	@Override
	protected final void initData() {
		ReaderSettings s = reader.settings;
		autoReadOn = s.autoRead;
		mode = s.autoReadMode;
		// Example: autoReadSpeed 5 gives (5-1)*2 = 8.
		pixelProgress = (s.autoReadSpeed  -1)*2;
		// Example: autoReadTime 10000 gives 38 - 10 = 28, so a longer time gives a lower position;
		// the integer division truncates, so 10999 also gives 28.
		pageProgress = 38-(s.autoReadTime/1000);
		Logger.debug(logTag,"init speed="+pixelProgress);
		Logger.debug(logTag,"init time="+pageProgress);

	}

	@Override
	protected final void log(String txt) {
		Logger.debug(logTag,txt);
	}

	@Override
	protected final void setupLayout() 
	{
		root = (LinearLayout)inflater.inflate(R.layout.panel_autoread, this);
		root.setOnTouchListener(new ConsumeTouchListener());

		subButton = (ImageView)findViewById(R.id.panel_seekbar_sub);
		subButton.setOnClickListener(this);
		plusButton = (ImageView)findViewById(R.id.panel_seekbar_plus);
		plusButton.setOnClickListener(this);
		pixelModeButton =(ImageView)findViewById(R.id.panel_autoread_pixelmode);
		pixelModeButton.setOnClickListener(this);
		pageModeButton =(ImageView)findViewById(R.id.panel_autoread_pagemode);
		pageModeButton.setOnClickListener(this);
		switchButton = (ImageView)findViewById(R.id.panel_autoread_switch);
		switchButton.setOnClickListener(this);
		if(autoReadOn)
			switchButton.setImageResource(R.drawable.autoread_on);
		else 
			switchButton.setImageResource(R.drawable.autoread_off);
		speedSeekBar = (SeekBar)findViewById(android.R.id.progress);
		speedSeekBar.setMax(35);
		
		// The listener is attached before setProgress below, so a non-zero stored position reaches
		// it as soon as the panel is built.
		SeekBar.OnSeekBarChangeListener autoListener = new AutoReadSeekListener(this);
		speedSeekBar.setOnSeekBarChangeListener(autoListener);
		
		switch (mode) {
		case 0:
			pixelModeButton.setImageResource(R.drawable.autoread_pixel_2);
			speedSeekBar.setProgress(pixelProgress);
			break;
		case 1:
			pageModeButton.setImageResource(R.drawable.autoread_page_2);
			speedSeekBar.setProgress(pageProgress);
			break;
		// Any other mode leaves both mode icons as laid out and the bar at 0.
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.panel_autoread_pixelmode:
			// Clicking the mode that is already active does nothing, so no duplicate command is
			// sent.
			if(mode != 0){
				mode = 0;
				pixelModeButton.setImageResource(R.drawable.autoread_pixel_2);
				pageModeButton.setImageResource(R.drawable.autoread_page_1);
				host.sendIntCommand(ReaderAction.setAutoReadMode, mode);
				speedSeekBar.setProgress(pixelProgress);
			}
			break;
		case R.id.panel_autoread_pagemode:
			if(mode != 1){
				mode = 1;
				pixelModeButton.setImageResource(R.drawable.autoread_pixel_1);
				pageModeButton.setImageResource(R.drawable.autoread_page_2);
				host.sendIntCommand(ReaderAction.setAutoReadMode, mode);
				speedSeekBar.setProgress(pageProgress);
			}
			break;
		case R.id.panel_autoread_switch:
			// The local flag is flipped first, and that new value is both sent to the host and
			// shown on the switch icon.
			autoReadOn = !autoReadOn;
			host.relaySetCommand(ReaderAction.setAutoReadOn, autoReadOn);
			if(autoReadOn)
				switchButton.setImageResource(R.drawable.autoread_on);
			else 
				switchButton.setImageResource(R.drawable.autoread_off);
			break;	
			
		case R.id.panel_seekbar_sub:{
			int prog = speedSeekBar.getProgress();
			// Steps down by one and never below 0; a position of 1 or 0 ends at 0.
			if(prog > 1)
				prog--;
			else 
				prog = 0;
				speedSeekBar.setProgress(prog);
			break;
		}
		case R.id.panel_seekbar_plus:{
			int prog = speedSeekBar.getProgress();
			// Steps up by one, capped at 35, the bar's max; 34 becomes 35 and 35 stays 35.
			if(prog > 34)
				prog=35;
			else
				prog++;
			speedSeekBar.setProgress(prog);
			break;	
		}		
		default:
			break;
		}

	}

}
