/*
 * Builds the 'theme' tab of the main panel. Its first and third tab buttons ask the host for the
 * screen and other tabs, and a six-icon grid picks a theme. A tapped grid position is sent
 * unchanged as the theme index, so positions 0 to 5 are the values the setTheme command receives,
 * in icon order.
 */
package com.fenbelix.gongfushaonv.panel;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.Logger;

public class MainThemePanel extends PanelBase implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	
	private static final String TAG = MainThemePanel.class.getSimpleName();
	
	private LinearLayout root;
	
	private GridView gridView;
	
	private int[] icons;
	
	private ImageView button1;
	private ImageView button2;
	private ImageView button3;

	public MainThemePanel(PanelManager host) {
		super(host);
	}
	
	@Override
	protected final void initData() {
		
		Logger.log(TAG, "MainThemePanel");
		
		icons = new int[] { 
				R.drawable.icon_theme_1,
				R.drawable.icon_theme_2,
				R.drawable.icon_theme_3,
				R.drawable.icon_theme_4, 
				R.drawable.icon_theme_5, 
				R.drawable.icon_theme_6, 
				};
	}

	@Override
	protected final void log(String msg) {
		Logger.log(TAG, msg);
	}

	@Override
	protected final void setupLayout() {

		root = (LinearLayout) this.inflater.inflate(R.layout.panel_main, this);

		root.setOnTouchListener(new ConsumeTouchListener());

		button1 = (ImageView) this.findViewById(R.id.panel_main_button_1);
		button1.setOnClickListener(this);

		// The middle button is this tab itself, so it gets no listener and is the only one given
		// the _b image.
		button2 = (ImageView) this.findViewById(R.id.panel_main_button_2);

		button3 = (ImageView) this.findViewById(R.id.panel_main_button_3);
		button3.setOnClickListener(this);

		// init icons
		button1.setImageResource(R.drawable.main_tab1_a);
		button2.setImageResource(R.drawable.main_tab2_b);
		button3.setImageResource(R.drawable.main_tab3_a);

		gridView = (GridView) this.findViewById(R.id.panel_main_grid);

		ImageGridAdapter gridAdapter = new ImageGridAdapter(reader, icons);

		gridView.setAdapter(gridAdapter);

		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view) {
		
		// Button 2 never reaches this switch because it has no listener.
		switch (view.getId()) {
		
		case R.id.panel_main_button_1:	// main screen panel
			host.sendPanelMessage(16);
			break;
		case R.id.panel_main_button_3:	// main other panel
			host.sendPanelMessage(18);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		
		// The position comes from the six-item grid adapter, so the value sent is between 0 and 5.
		host.sendIntCommand(ReaderAction.setTheme, position);
		
	}

}
