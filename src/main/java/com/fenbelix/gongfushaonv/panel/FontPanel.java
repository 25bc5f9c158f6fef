/*
 * Font settings panel with bold and underline switches and a 0–18 size bar with −/+ step buttons.
 * initData turns the reader's pixel font size into a bar position, setupLayout shows the stored
 * values, and each switch toggle is sent to the host as a set command. Size changes from the bar
 * go to a PanelSeekBarListener of type SEEK_FONT. The step buttons reach it too, since setProgress
 * notifies the listener when the value changes.
 */
package com.fenbelix.gongfushaonv.panel;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.db.ScreenScale;

/***
 * 字体大小、粗体、下划线
 */
public class FontPanel extends PanelBase implements View.OnClickListener {
	private static final String logTag = FontPanel.class.getSimpleName();
	
    private LinearLayout root ;
    
    private SeekBar sizeSeekBar;
    private ImageView subButton;
	private ImageView plusButton;
    private ImageView boldButton;
    private ImageView underlineButton;
    private boolean bold;
    private boolean underline;
    private int fontSize;

	public FontPanel(PanelManager host) {
		super(host);
	}

	@Override
	protected final void initData() {
		bold = reader.settings.boldFont;
		underline = reader.settings.underLine;
		// Position is the result of ScreenScale.pxToDp minus 14, so a result of 20 gives 6 and 14
		// gives 0; the bar's max of 18 corresponds to 32.
		fontSize=ScreenScale.pxToDp(reader.settings.fontSize)-14;
	}

	@Override
	protected final void log(String txt) {
		Logger.debug(logTag,txt);
	}

	@Override
	protected final void setupLayout() {
		root = (LinearLayout)inflater.inflate(R.layout.panel_font, this);
		root.setOnTouchListener(new ConsumeTouchListener());
		
		subButton = (ImageView)findViewById(R.id.panel_seekbar_sub);
		subButton.setOnClickListener(this);
		plusButton = (ImageView)findViewById(R.id.panel_seekbar_plus);
		plusButton.setOnClickListener(this);
		
		
		// 粗体
        boldButton = (ImageView)findViewById(R.id.panel_font_bold);
        boldButton.setImageResource(bold?R.drawable.icon_switch_on:R.drawable.icon_switch_off);
        boldButton.setOnClickListener(this);
        // 下划线
        underlineButton = (ImageView)findViewById(R.id.panel_font_underline);
        underlineButton.setImageResource(underline?R.drawable.icon_switch_on:R.drawable.icon_switch_off);
        underlineButton.setOnClickListener(this);
        
        sizeSeekBar = (SeekBar) findViewById(android.R.id.progress);
        sizeSeekBar.setMax(18);
        // Progress is set before the listener is attached, so showing the stored size sends no
        // command.
        sizeSeekBar.setProgress(fontSize);
        SeekBar.OnSeekBarChangeListener fontListener = new PanelSeekBarListener(host, SeekType.SEEK_FONT);
        sizeSeekBar.setOnSeekBarChangeListener(fontListener);		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.panel_font_bold:
			bold = !bold;
			host.relaySetCommand(ReaderAction.setFontBold, bold);
			boldButton.setImageResource(bold?R.drawable.icon_switch_on:R.drawable.icon_switch_off);
			break;
			
		case R.id.panel_font_underline:
			underline = !underline;
			host.relaySetCommand(ReaderAction.setFontUnderline, underline);
			Logger.debug(logTag,"font underling ="+underline);
			underlineButton.setImageResource(underline?R.drawable.icon_switch_on:R.drawable.icon_switch_off);
			break;
		case R.id.panel_seekbar_sub:
			// Reads the bar rather than the field, because drags move the bar without updating
			// fontSize; both steps keep the value within 0–18.
			fontSize = sizeSeekBar.getProgress();
			if(fontSize > 0)
				fontSize--;
			sizeSeekBar.setProgress(fontSize);
			break;
		case R.id.panel_seekbar_plus:
			fontSize = sizeSeekBar.getProgress();
			if(fontSize < 18)
				fontSize++;
			sizeSeekBar.setProgress(fontSize);
			break;
		default:
			break;
		}
    }
}
