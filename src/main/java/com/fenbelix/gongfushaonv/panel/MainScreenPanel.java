/*
 * Builds the 'screen' tab of the main panel. Its second and third tab buttons ask the host for the
 * theme and other tabs. A six-icon grid covers line spacing, colour, compressing blank lines, line
 * colour mixing, jumping and closing the book. Two grid cells toggle reader settings by inverting
 * the stored value, and the rest send a panel message or pass an action back. The icon order in
 * initData fixes which case each grid position runs.
 */
package com.fenbelix.gongfushaonv.panel;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.reader.ReaderSettings;

public class MainScreenPanel extends PanelBase implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	
	private static final String TAG = MainScreenPanel.class.getSimpleName();
	
	private LinearLayout root;
	
	private GridView gridView;
	
	private int[] icons;
	
	private ImageView button1;
	private ImageView button2;
	private ImageView button3;

	/**
	 * Scratch copies of the two toggled settings, refreshed from the settings on every tap.
	 */
	private boolean lineMixColor = false;
	private boolean compressLine = false;
	
	public MainScreenPanel(PanelManager host) {
		super(host);
	}
	
	@Override
	protected final void initData() {
		
		Logger.log(TAG, "MainScreenPanel");
		
		icons = new int[] { 
				R.drawable.icon_linespacing,
				R.drawable.icon_colorsetting, 
				R.drawable.icon_compressspace,
				R.drawable.icon_linecolor, 
				R.drawable.icon_jump,
				R.drawable.icon_closeread 
				};
	}

	/**
	 * Only positions 0 and 1 have a highlighted _3 image, so checking any other position leaves
	 * its image as it is. Unchecking always restores the icon from the adapter's array.
	 */
	protected final void setIconState(int position, boolean checked) {
		
		ImageView iv = (ImageView) gridView.getChildAt(position);
		
		if (checked) {
			switch (position) {
			case 0:
				iv.setImageResource(R.drawable.icon_linespacing_3);
				break;
			case 1:
				iv.setImageResource(R.drawable.icon_colorsetting_3);
				break;
			default:
				break;
			}
		} else {
			iv.setImageResource(icons[position]);
		}
	}
	
	@Override
	protected final void log(String msg) {
		Logger.log(TAG, msg);
	}

	@Override
	protected final void setupLayout() {

		root = (LinearLayout) this.inflater.inflate(R.layout.panel_main, this);

		root.setOnTouchListener(new ConsumeTouchListener());

		// The first button is this tab itself, so it gets no listener and is the only one drawn
		// with the _b image.
		button1 = (ImageView) this.findViewById(R.id.panel_main_button_1);
		button2 = (ImageView) this.findViewById(R.id.panel_main_button_2);
		button2.setOnClickListener(this);
		
		button3 = (ImageView) this.findViewById(R.id.panel_main_button_3);
		button3.setOnClickListener(this);

		// init icons
		button1.setImageResource(R.drawable.main_tab1_b);
		button2.setImageResource(R.drawable.main_tab2_a);
		button3.setImageResource(R.drawable.main_tab3_a);

		gridView = (GridView) this.findViewById(R.id.panel_main_grid);

		ImageGridAdapter gridAdapter = new ImageGridAdapter(reader, icons);

		gridView.setAdapter(gridAdapter);

		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view) {
		
		// Unlights both highlightable icons before switching tabs.
		setIconState(0, false);
		setIconState(1, false);
		
		switch (view.getId()) {
		case R.id.panel_main_button_2:
			Logger.log(TAG, "theme button clicked.");
			host.sendPanelMessage(17);
			break;
		case R.id.panel_main_button_3:
			Logger.log(TAG, "other button clicked.");
			host.sendPanelMessage(18);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		
		ReaderSettings settings = reader.settings;
		
		switch (position) {
		
		case 0:	// line space
			host.sendPanelMessage(20);
			break;
			
		case 1:	// color
			
			host.sendPanelMessage(10);
			break;
			
		case 2:	// space between lines
			
			// Inverts the current setting, so repeated taps alternate; for example, noSpaceLine
			// false relays true.
			compressLine = settings.noSpaceLine;
			
			compressLine = !compressLine;
			
			host.relaySetCommand(ReaderAction.setCompressLine, compressLine);
			
			break;
			
		case 3:	// line mix color
			
			lineMixColor = settings.bkChangeColor;
			
			lineMixColor = !lineMixColor;
			
			host.relaySetCommand(ReaderAction.setLineMixColor, lineMixColor);
			
			break;
			
		case 4:	// process jump
			host.relayBackCommand(ReaderAction.actionProcessJump);
			break;
			
		case 5:	// close read
			host.relayBackCommand(ReaderAction.actionCloseRead);
			break;
			
		default:
			break;
		}
		
	}

}
